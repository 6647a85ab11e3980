package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogBuilder {

	/**
	 * Returns the dialog created but not shown, so the caller must show it. The OK button has a
	 * null listener, so pressing it only dismisses the dialog.
	 */
	static AlertDialog createAboutDialog(Context context) {
		String aboutTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		
		// The same themed wrapper is used for inflation and for the builder, so the body and the
		// dialog frame both take the AboutDialog style.
		Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		
		View body = View.inflate(dialogContext, R.layout.about_dialog, null);
		
		TextView appVersionView = (TextView)body.findViewById(R.id.app_version);
		if (appVersionView != null) {
			String version = getVersionName(context);
			// The version is inserted into a resource template and then parsed as HTML, so markup
			// in the template renders as styled text.
			appVersionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, version)));
		}
		
		TextView appDeveloperView = (TextView)body.findViewById(R.id.app_developer);
		if (appDeveloperView != null) {
			String name = "Sample Studio";
			// The name is wrapped in bold tags before HTML parsing, and the view is forced visible
			// whatever the layout's default is.
			appDeveloperView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>" + name + "</b>")));
			appDeveloperView.setVisibility(View.VISIBLE);
		}
		
		TextView buildVersionView = (TextView)body.findViewById(R.id.build_version);
		if (buildVersionView != null) {
			String buildVersion = "4.6.2/336";
			buildVersionView.setText(context.getString(R.string.about_dialog_build_version, buildVersion));
		}
		
		TextView copyrightView = (TextView)body.findViewById(R.id.copyright);
		if (copyrightView != null) {
			String copyright = "2016";
			copyrightView.setText(context.getString(R.string.about_dialog_copyright, copyright));
		}
		
		View separatorView = body.findViewById(R.id.about_separator);
		if (separatorView != null) {
			separatorView.setVisibility(View.VISIBLE);
		}
		
		// These optional views get GONE rather than INVISIBLE, so they take no space in the
		// dialog.
		View andromoView = body.findViewById(R.id.about_andromo);
		if (andromoView != null) {
			andromoView.setVisibility(View.GONE);
		}
		
		View andromoLogoView = body.findViewById(R.id.andromo_logo);
		if (andromoLogoView != null) {
			andromoLogoView.setVisibility(View.GONE);
		}
		
		View andromoBannerView = body.findViewById(R.id.andromo_banner);
		if (andromoBannerView != null) {
			andromoBannerView.setVisibility(View.GONE);
		}
		
		View customTextView = body.findViewById(R.id.custom_text);
		if (customTextView != null) {
			customTextView.setVisibility(View.GONE);
		}
		
		View analyticsNoticeView = body.findViewById(R.id.analytics_notice);
		if (analyticsNoticeView != null) {
			analyticsNoticeView.setVisibility(View.GONE);
		}
		
		AlertDialog.Builder aboutBox = new AlertDialog.Builder(dialogContext);
		aboutBox.setTitle(aboutTitle);
		aboutBox.setView(body);
		aboutBox.setPositiveButton(android.R.string.ok, null);
		aboutBox.setIcon(R.drawable.ic_launcher_icon);
		
		return aboutBox.create();
	}

	/**
	 * Looks up this app's own package. On NameNotFoundException the catch is empty and the initial
	 * empty string is returned.
	 */
	private static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		
		return version;
	}

}
