/*
 * Follows the same steps as Market65912 but reads the Market65913_sublink resource, turning it
 * into Amazon, alternative-store or Play store and web addresses that go to
 * MarketHelper.openMarket.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.Context;
import android.widget.Toast;

public class Market65913 {
    
    
    public void runIntent(Context aContext) {
        String link  = aContext.getApplicationContext()
                .getResources()
                .getString(R.string.Market65913_sublink);
        
        if (MarketHelper.isAmazonStore()) {
            String ASIN_id = MarketHelper.getAmazonAppId(link);
            // With no Amazon id found, the user gets a short unable-to-open toast and no store is
            // launched.
            if (ASIN_id.length() > 0) {
                String market = "amzn://apps/" + ASIN_id;
                String web    = "http://www.amazon.com/gp/mas/dl/" + ASIN_id;
                MarketHelper.openMarket(aContext, market, web);
            } else {
                Toast.makeText(aContext, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }            
        } else if (MarketHelper.isAlternativeStore()) {
            link = MarketHelper.resolveStoreLink(aContext, link);
            // Returns without any message when resolution yields null or an empty string.
            if (link == null || link.equals("")){
                return;
            }
            MarketHelper.openMarket(aContext, link, link);
        } else {
            String market = "market://" + link;
            String web    = (link.startsWith("details?") || link.startsWith("developer?")) 
                ? "http://play.google.com/store/apps/" + link 
                : "http://play.google.com/store/" + link;
            MarketHelper.openMarket(aContext, market, web);
        }
    }
}
