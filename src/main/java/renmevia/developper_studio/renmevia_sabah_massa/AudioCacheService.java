/*
 * Android service that owns the in-memory audio cache and coordinates three helper services: a
 * saver and a loader that persist the cache to a named file, and a file downloader. Requests
 * arrive as onStartCommand actions or as direct calls to its public methods. Results come back as
 * broadcasts to three receivers registered in onCreate, which update the shared fields
 * (savingFile, loadingFile, pendingFile, cacheFile, cache) and re-broadcast under AudioCache
 * actions. Switching cache files takes two steps: save the current file, then load the pending one
 * only after the saver reports back. The AudioCacheStore methods forward to the cache and return
 * empty defaults once onDestroy has nulled it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	
	CacheListener listener;
	/**
	 * Name of the file currently being saved, or "" when none. The saver receiver compares against
	 * it to drop stale results, and saveCache uses it to skip duplicate requests.
	 */
	String savingFile;
	boolean saving;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	/**
	 * Name of the file currently being loaded, or "" when none. It plays the same role for the
	 * loader receiver and loadCache.
	 */
	String loadingFile;
	boolean loading;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	/**
	 * Name of the file the active cache came from. It is set only when a load completes, so an
	 * empty value tells switchCache there is nothing to save before loading.
	 */
	String cacheFile = "";
	/**
	 * Target of a switchCache call that is waiting for the current file's save to finish before it
	 * is loaded.
	 */
	String pendingFile = "";
	/**
	 * The whole object is replaced when the loader receiver gets a LOADED result, and it is null
	 * after onDestroy.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	
	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps are not delivered to it. Older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	/**
	 * Passes the cache to AudioCacheSaver as a parcelable extra together with the target name; the
	 * cast requires cache to be an AudioCacheMap. Requesting a different file while a save runs
	 * replaces savingFile, so the earlier save's result is then ignored.
	 */
	private void saveCache(String file) {
		if(file != null && file.length() > 0 && cache != null) {
			if(!file.equals(savingFile)) {
				// we are not saving the requested file already
				final Intent saver = new Intent(this, AudioCacheSaver.class);
				saver.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUDIO_CACHE", (AudioCacheMap) cache);
				saver.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", file);

				// savingFile must be set before the saver can answer, because the saver receiver
				// accepts only results whose name matches it.
				saving = true;
				savingFile = file;

				startService(saver);
			}
		}
	}
	
	final void broadcastSaved(String fileName) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", fileName);
		sendBroadcast(i);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", fileName);
		sendBroadcast(i);
	}
	
	final void broadcastCancelled(String fileName) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", fileName);
		sendBroadcast(i);
	}
	
	/**
	 * The generic error sends an empty FILE extra. broadcastErrorFile and broadcastErrorMessage
	 * send the same ERROR action with FILE filled in.
	 */
	final void broadcastError() {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILE", "");
		sendBroadcast(i);
	}
	
	final void broadcastDownloaded(String uri, String path, boolean autoplay) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", path);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", autoplay);
		sendBroadcast(i);
	}
	
	final void broadcastDownloading(String uri, String path) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", path);
		sendBroadcast(i);
	}
	
	final void broadcastStatusChange(String file, CacheStatus status) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, so a receiver can turn it back into a constant with
		// CacheStatus.valueOf.
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATUS", status.name());
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILE", file);
		sendBroadcast(i);
	}
	
	final void broadcastDeleted(String uri, String path) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", path);
		sendBroadcast(i);
	}
	
	final void broadcastErrorFile(String file) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILE", file);
		sendBroadcast(i);
	}
	
	final void broadcastErrorMessage(String file, String message) {
		Intent i = new Intent();
		i.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE", message);
		i.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILE", file);
		sendBroadcast(i);
	}
	
	/**
	 * Sends only the file name to AudioCacheLoader; the loaded cache arrives later through the
	 * loader receiver. Asking for a different file while a load is running replaces loadingFile,
	 * so the first load's result is dropped.
	 */
	final void loadCache(String file) {
		if(file != null && file.length() > 0 && cache != null) {
			if(!file.equals(loadingFile)) {
				// we are not loading the requested file already
				final Intent loader = new Intent(this, AudioCacheLoader.class);
				loader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", file);
				loading = true;
				loadingFile = file;
				
				startService(loader);
				
				// Once the pending file is being loaded it is no longer pending, so the saver
				// receiver will not start it a second time.
				if(file.equals(pendingFile)) pendingFile = "";
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	/**
	 * Example with cacheFile "a.dat": switchCache("b.dat") sets pendingFile and saves "a.dat", and
	 * "b.dat" loads only when the saver receiver reports. Calling switchCache("a.dat") before that
	 * clears pendingFile, which cancels the pending load while the save still runs.
	 */
	public final void switchCache(String cacheFile) {
		if(cacheFile != null && cacheFile.length() > 0) {
			if(this.cacheFile == null || this.cacheFile.length() == 0) {
				// we don't have an active cache
				loadCache(cacheFile);
			}
			else if(!cacheFile.equals(this.cacheFile)) {
				// we have a different cache file
				pendingFile = cacheFile;
				saveCache(this.cacheFile);
			}
			else {
				// same cache file
				pendingFile = "";
			}
		}
	}
	
	@Override
	public final void setListener(CacheListener listener) { this.listener = listener; }

	@Override
	public void onCreate() {
		// A missing cache or the NONE sentinel is replaced with an empty map, so the receivers and
		// delegating methods always start with a usable store.
		if(cache == null || cache == AudioCacheMap.NONE) {
			cache = new AudioCacheMap();
		}
		// The listener is attached before any receiver is registered, so status changes made by
		// the downloader receiver reach it.
		cache.setListener(new ServiceCacheListener(this));
		// start listening to the cache downloader service
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.CANCELLED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if(downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}
		// start listening to cache saver service
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// The saving state is reset together with registering the receiver that would
				// later clear it.
				saving = false;
				savingFile = "";
			}
		}
		// start listening to cache loader service
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if(loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The receivers are unregistered first, so results that arrive after this point no longer
		// change the fields being cleared.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// This runs after savingFile was cleared above, so saveCache does not skip the active file
		// as already saving. It must also run before the cache is nulled, because saveCache needs
		// a non-null cache.
		saveCache(cacheFile);
		
		if(cache != null) cache.setListener(null);
		cache = null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, rather than onBind, when clients bind
		// again after all have unbound.
		return true; // rebind mechanism
	}
	
	/**
	 * Only a DOWNLOADING entry sends CANCEL to FileDownloader; other statuses are ignored. The
	 * entry's status changes only later, when the downloader receiver handles the CANCELLED
	 * broadcast.
	 */
	public final void cancelDownload(String uri) {
		if(cache == null || uri == null || uri.length() == 0) return;
		CacheStatus status = cache.getStatus(uri);
		if(status == CacheStatus.QUEUED) {
			// queued downloads are left as they are
			
		}
		else if(status == CacheStatus.DOWNLOADING) {
			Intent downloader = new Intent("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			downloader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
			
			startService(downloader);
		}
	}
	
	public final boolean deleteItem(String uri) {
		// Returns false when the cache is gone, the uri is empty, ConnectionFlags reports no
		// availability, or the uri is not cached. In every other case it returns true, even when
		// the deletion itself finishes later.
		if(cache == null || uri == null || uri.length() == 0 || !ConnectionFlags.isAvailable()) return false;
		
		// check if the resource is cached
		if(!cache.isCached(uri)) return false;
		
		String path = cache.getPath(uri);
		// nothing to delete, but the request still counts as handled
		if(path == null || path.length() == 0) return true;
		
		// check if the file exists
		File file = new File(path);
		// An existing file is deleted on a background task whose callback receives the uri and
		// path. A file that is already missing resets the entry straight away.
		if(file.exists()) {
			// delete the file
			final FileDeleteCallback callback = new FileDeleteCallback(this, uri, path);
			final FileDeleteTask t = new FileDeleteTask(callback);
			t.execute(path); // execute in a separate thread
			
		}
		else {
			// we are done
			cache.setDownloaded(uri, false);
			cache.setStatus(uri, CacheStatus.READY);
		}
		
		return true;
	}
	
	/**
	 * Returns false only for a missing cache or uri, or when ConnectionFlags reports no
	 * availability. Otherwise it either reports the file through ALREADY_IN_CACHE or starts
	 * FileDownloader.
	 */
	public final boolean downloadFile(String uri, boolean overwrite, boolean autoplay) {
		// download the requested resource
		if(cache == null || uri == null || uri.length() == 0) return false;
		
		// does the cache have this item in it
		if(!overwrite) {
			if(cache.isCached(uri)) {
				// check if we really have a downloaded file
				String path = cache.getPath(uri);
				// An item that isCached but whose file is missing falls through and is downloaded
				// again.
				File f = new File(path);
				if(f.exists()) {
					// we already have the file downloaded
					cache.setStatus(uri, CacheStatus.READY);
					
					Intent bc = new Intent();
					bc.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.broadcast.ALREADY_IN_CACHE");
					bc.addCategory(Intent.CATEGORY_DEFAULT);
					bc.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
					bc.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", path);
					bc.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", autoplay);
					sendBroadcast(bc);
					
					return true;
				}
			}
		}
		
		// check the download requirements
		if(!ConnectionFlags.isAvailable()) return false;
		
		// update the status of the file
		cache.setStatus(uri, CacheStatus.QUEUED);
		
		// we don't have this file downloaded, so we add it to the queue
		// make sure the directory exists
		File cacheDir = new File(cache.getCachePath());
		// mkdirs also creates missing parent directories and does nothing when the directory
		// already exists.
		cacheDir.mkdirs();
		
		// generate the file path
		String path = cache.generatePath(uri);
		// The generated path is stored first, so getPath just below reads it back for the TO_PATH
		// extra.
		cache.setPath(uri, path);
		
		// run the file downloader
		Intent downloader = new Intent(this, FileDownloader.class);
		downloader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
		downloader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", cache.getPath(uri));
		downloader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ACCEPT_HEADER", "audio/*");
		downloader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", autoplay);
		downloader.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.OVERWRITE", overwrite);
		ArrayList<String> unacceptableMimes = new ArrayList<String>();
		unacceptableMimes.add("text/html");
		downloader.putStringArrayListExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimes);
		
		startService(downloader);
		
		return true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// SAVE_CACHE and LOAD_CACHE fall back to a fixed default name when FILENAME is missing or
		// empty. START and SET_ITEM do nothing beyond starting the service.
		final String action = intent.getAction();
		if(action.equals("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.START")) {
			// nothing to do for this action
			
		}
		else if(action.equals("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.SAVE_CACHE")) {
			// save cache
			String filename = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
			// A SAVE_CACHE request goes through saveCache directly and does not change cacheFile;
			// only a completed load does.
			if(filename == null || filename.length() == 0) filename = "renmevia.developper_studio.renmevia_sabah_massa_cache.dat";
			saveCache(filename);
		}
		else if(action.equals("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.LOAD_CACHE")) {
			// load cache
			String filename = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
			if(filename == null || filename.length() == 0) filename = "renmevia.developper_studio.renmevia_sabah_massa_cache.dat";
			loadCache(filename);
		}
		else if(action.equals("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.SET_ITEM")) {
			// nothing to do for this action
			
		}
		else if(action.equals("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD")) {
			// download file
			final String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
			downloadFile(uri, overwrite, autoplay);
		}
		else if(action.equals("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE")) {
			// delete a download
			final String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
			deleteItem(uri);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// start requests are still pending.
		return START_NOT_STICKY;
	}

	/**
	 * These AudioCacheStore methods forward to cache. When cache is null after onDestroy, they
	 * fall back to CacheItem.empty(), CacheStatus.NONE, "" or false, or do nothing.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		if(cache != null)
			return cache.getItem(uri);
		return CacheItem.empty();
	}

	@Override
	public final boolean hasItem(String uri) {
		return cache != null ? cache.hasItem(uri) : false;
	}
	
	@Override
	public final void addItem(String uri, int downloads, CacheStatus status) {
		if(cache != null) cache.addItem(uri, downloads, status);
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if(cache != null) cache.setStatus(uri, status);
	}
	
	@Override 
    public final CacheStatus getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
	}

	@Override
	public final String getCachePath() {
		return cache != null ? cache.getCachePath() : "";
	}
	
	@Override
	public final String getPath(String uri) {
		return cache != null ? cache.getPath(uri) : "";
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}
	
	@Override
	public final void setDownloaded(String uri, boolean downloaded) {
		if(cache != null) cache.setDownloaded(uri, downloaded);
	}

	@Override
	public final String getFileName(String uri) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final void setSize(String uri, int size) {
		if(cache != null) cache.setSize(uri, size);
	}

	@Override
	public final void setPath(String uri, String path) {
		if(cache != null) cache.setPath(uri, path);
	}

	/**
	 * Only computes a path; downloadFile is the caller that stores it on the item with setPath.
	 */
	@Override
	public final String generatePath(String uri) {
		return cache != null ? cache.generatePath(uri) : "";
	}
}
