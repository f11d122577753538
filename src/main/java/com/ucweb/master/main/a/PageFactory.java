/*
 * Builds the view for each integer scene state and gives callers several names for the inherited
 * push, pop and remove operations. getView creates most pages on first request and keeps them in
 * fields for reuse, while states 23 and 25 to 30 get a new view on every request. A Context must
 * have been supplied through setContext before the first getView call, and the first non-null
 * Context is kept for good.
 */
package com.ucweb.master.main.a;

import android.content.Context;
import android.view.View;

import com.ucweb.base.Preconditions;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.boostbox.BoostBoxAddPage;
import com.ucweb.master.boostbox.BoostBoxManagePage;
import com.ucweb.master.boostbox.BoostBoxMemoryResultPage;
import com.ucweb.master.fileclean.advanced.DepthClearView;
import com.ucweb.master.fileclean.standard.StandardCleanView;
import com.ucweb.master.guide.GuideTogglePage;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.page.MainPage;
import com.ucweb.master.memboost.cleaner.running.MemoryBoostView;
import com.ucweb.master.ui.page.AboutPage;
import com.ucweb.master.ui.page.ApkManagePage;
import com.ucweb.master.ui.page.AppManagePage;
import com.ucweb.master.ui.page.AppRecyclePage;
import com.ucweb.master.ui.page.AppUninstallPage;
import com.ucweb.master.ui.page.CacheWhiteListPage;
import com.ucweb.master.ui.page.CleanResultPage;
import com.ucweb.master.ui.page.CriticalAppsPage;
import com.ucweb.master.ui.page.DataUsagePage;
import com.ucweb.master.ui.page.FacebookShareSceneLayout;
import com.ucweb.master.ui.page.FolderIgnoreListEditPage;
import com.ucweb.master.ui.page.FolderIgnoreListPage;
import com.ucweb.master.ui.page.PrivacyPage;
import com.ucweb.master.ui.page.ProcessWhiteListPage;
import com.ucweb.master.ui.page.QuestionPage;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.page.SettingsPage;
import com.ucweb.master.ui.page.StoragePage;
import com.ucweb.master.ui.page.StorageRankPage;
import com.ucweb.master.ui.page.ZeroCleanResultPage;
import com.ucweb.ui.view.scene.AnimatedSceneTransition;
import com.ucweb.ui.view.scene.SceneController;
import com.ucweb.ui.view.scene.SceneTransition;

public class PageFactory extends SceneController {
	/**
	 * Cached page views, each filled in lazily by getView for its own state and never cleared in
	 * this class, so one instance serves every later show of that state.
	 */
	private MainPage mainPage;
	private MemoryBoostView memoryBoostView;
	private StorageRankPage storageRankPage;
	private DataUsagePage dataUsagePage;
	private StandardCleanView standardCleanView;
	private StoragePage storagePage;
	private DepthClearView depthClearView;
	private AppManagePage appManagePage;
	private AppRecyclePage appRecyclePage;
	private AppUninstallPage appUninstallPage;
	private ProcessWhiteListPage processWhiteListPage;
	private CacheWhiteListPage cacheWhiteListPage;
	private FolderIgnoreListPage folderIgnoreListPage;
	private FolderIgnoreListEditPage folderIgnoreListEditPage;
	private ApkManagePage apkManagePage;
	private SettingsPage settingsPage;
	private AboutPage aboutPage;
	private QuestionPage questionPage;
	private BoostBoxMemoryResultPage boostBoxMemoryResultPage;
	private BoostBoxManagePage boostBoxManagePage;
	private BoostBoxAddPage boostBoxAddPage;
	private Context context;

	/**
	 * Private: the shown callers reach it only through
	 * InstanceCache.getInstance(PageFactory.class).
	 */
	private PageFactory() {
	}

	public final void setContext(Context context) {
		// Only the first non-null Context is kept; later calls are ignored, and a null argument
		// leaves the slot open for the next call.
		if(this.context == null)
			this.context = context;
	}

	/**
	 * Passes the shared MainScene instance from InstanceCache where the other overloads pass a
	 * caller's transition.
	 */
	public final void showPage(int dstState) {
		push(InstanceCache.getInstance(MainScene.class), dstState);
	}

	/**
	 * Same MainScene default as showPage(int), with params handed on to pushWithCallback.
	 */
	public final void showPage(int dstState, PooledMap params) {
		pushWithCallback(InstanceCache.getInstance(MainScene.class),
				dstState, params);
	}

	/**
	 * Uses the caller's transition instead of MainScene.
	 */
	public final void showPage(AnimatedSceneTransition enter, int dstState) {
		push(enter, dstState);
	}

	public final void showPage(AnimatedSceneTransition enter, int dstState, PooledMap params) {
		pushWithCallback(enter, dstState, params);
	}

	/**
	 * Takes an update transition besides enter and hands both to pushTransition.
	 */
	public final void showPageFrom(SceneTransition update, AnimatedSceneTransition enter, int dstState) {
		pushTransition(update, enter, dstState);
	}

	/** Back to the page below: goBack, back, dismiss and showMainPage are the callers' names for pop. */
	public final void goBack() {
		pop();
	}

	public final void back() {
		pop();
	}

	public final void dismiss() {
		pop();
	}

	public final void showMainPage() {
		pop();
	}

	/**
	 * The only pop variant that carries a params map, passed on to popWithCallback; the plain
	 * aliases pass none.
	 */
	public final void popPage(PooledMap params) {
		popWithCallback(params);
	}

	/** Drops the page under the one just pushed: commit, present and showCleanResult are the callers' names. */
	public final void commit() {
		removePrevious();
	}

	public final void present() {
		removePrevious();
	}

	public final void showCleanResult() {
		removePrevious();
	}

	@Override
	public final View getView(int state) {
		// Fails fast when setContext has not run, since every page constructor below needs the
		// Context.
		Preconditions.assertThat(context != null, "Be sure calling init(Context context) before calling this method to make sure mContext is not null");
		SceneViewBase pageView = null;
		// MainRouter's reportEnter names states 1, 7 and 20 MainPage, Setting and BoostBoxManager,
		// matching the pages built here; for example getView(7) builds SettingsPage on the first
		// call and returns that same object on every later one.
		switch (state) {
			case 1: // '\001'
				if (mainPage == null)
					mainPage = new MainPage(context);
				pageView = mainPage;
				break;

			case 2: // '\002'
				if (storagePage == null)
					storagePage = new StoragePage(context);
				pageView = storagePage;
				break;

			case 3: // '\003'
				if (memoryBoostView == null)
					memoryBoostView = new MemoryBoostView(context);
				pageView = memoryBoostView;
				break;

			case 4: // '\004'
				if (standardCleanView == null)
					standardCleanView = new StandardCleanView(context);
				pageView = standardCleanView;
				break;

			case 5: // '\005'
				if (depthClearView == null)
					depthClearView = new DepthClearView(context);
				pageView = depthClearView;
				break;

			case 6: // '\006'
				if (appManagePage == null)
					appManagePage = new AppManagePage(context);
				pageView = appManagePage;
				break;

			case 7: // '\007'
				if (settingsPage == null)
					settingsPage = new SettingsPage(context);
				pageView = settingsPage;
				break;
				
			case 8: // '\b'
				if (processWhiteListPage == null)
					processWhiteListPage = new ProcessWhiteListPage(context);
				pageView = processWhiteListPage;
				break;
	
			case 9: // '\t'
				if (cacheWhiteListPage == null)
					cacheWhiteListPage = new CacheWhiteListPage(context);
				pageView = cacheWhiteListPage;
				break;
				
			case 10: // '\n'
				if (aboutPage == null)
					aboutPage = new AboutPage(context);
				pageView = aboutPage;
				break;
				
			case 11: // '\013'
				if (questionPage == null)
					questionPage = new QuestionPage(context);
				pageView = questionPage;
				break;
	
				case 12: // '\f'
				if (appUninstallPage == null)
					appUninstallPage = new AppUninstallPage(context);
				pageView = appUninstallPage;
				break;
	
			case 13: // '\r'
				if (apkManagePage == null)
					apkManagePage = new ApkManagePage(context);
				pageView = apkManagePage;
				break;
	
			case 14: // '\016'
				if (storageRankPage == null)
					storageRankPage = new StorageRankPage(context);
				pageView = storageRankPage;
				break;
	
			case 15: // '\017'
				if (dataUsagePage == null)
					dataUsagePage = new DataUsagePage(context);
				pageView = dataUsagePage;
				break;
				
			case 16: // '\020'
				if (folderIgnoreListPage == null)
					folderIgnoreListPage = new FolderIgnoreListPage(context);
				pageView = folderIgnoreListPage;
				break;
	
			case 17: // '\021'
				if (appRecyclePage == null)
					appRecyclePage = new AppRecyclePage(context);
				pageView = appRecyclePage;
				break;
			
			case 18: // '\022'
				if (folderIgnoreListEditPage == null)
					folderIgnoreListEditPage = new FolderIgnoreListEditPage(context);
				pageView = folderIgnoreListEditPage;
				break;
			case 19: // '\023'
				if (boostBoxAddPage == null)
					boostBoxAddPage = new BoostBoxAddPage(context);
				pageView = boostBoxAddPage;
				break;
			case 20: // '\024'
				if (boostBoxManagePage == null)
					boostBoxManagePage = new BoostBoxManagePage(context);
				pageView = boostBoxManagePage;
				break;
			// FacebookShareSceneLayout is never cached, so each request for state 23 yields a
			// fresh view.
			case 23: // '\027'
				pageView = new FacebookShareSceneLayout(context);
				break;
			// State 21 sits after 23 in the switch but is cached like states 1 to 20.
			case 21: // '\025'
				if (boostBoxMemoryResultPage == null) {
					boostBoxMemoryResultPage = new BoostBoxMemoryResultPage(context);
				}
				pageView = boostBoxMemoryResultPage;
				break;
			// States 25 to 30 likewise build a new page per request and keep no reference to it.
			case 25:
				pageView = new PrivacyPage(context);
				break;
			case 26:
				pageView = new CleanResultPage(context);
				break;
			// State 27 gives a new StoragePage each time, separate from the instance cached for
			// state 2.
			case 27:
				pageView = new StoragePage(context);
				break;
			case 28:
				pageView = new ZeroCleanResultPage(context);
				break;
			case 29:
				pageView = new CriticalAppsPage(context);
				break;
			case 30:
				pageView = new GuideTogglePage(context);
				break;
		}
		// States without a case, such as 0, 22 or 24, return null.
		return pageView;
	}
}
