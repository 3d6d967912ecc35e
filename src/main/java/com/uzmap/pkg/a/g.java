/*
 * Runs a frame through its lifecycle: f() builds the module manager from the info x() reads from
 * host, page start a(url, favicon, reset) clears loaded, and b(progress) at 100 ends the load
 * through b(url, canGoBack), which sets it; each step also reports to host through a(type,
 * progress, title, url). Overscroll becomes a throttled scrolltobottom event through
 * onOverScrolled and A(), which share bottomThreshold, lastScrollY and lastBottomTime. destroy
 * drops the module manager and host, so methods that use host afterwards either check B() first or
 * must run before destroy. The type given at construction decides s, q, r and p.
 */
package com.uzmap.pkg.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.a_2;
import com.uzmap.pkg.uzcore.d.h;
import com.uzmap.pkg.uzcore.i.j;
import com.uzmap.pkg.uzcore.p;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.x;
import com.uzmap.pkg.uzcore.z;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Map;

/**
 * Frame view whose web-view methods are empty or return fixed values. It forwards page events to
 * its host. Once destroy has run, B() is true and most calls return early.
 */
public class g extends FrameLayout implements a_2 {

	/**
	 * MIME type passed to loadData when a(baseUrl, data) takes the branch without a base URL;
	 * Lollipop and later get the explicit UTF-8 charset.
	 */
	public static final String a_4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
			? "text/html; charset=UTF-8"
			: "text/html");

	/**
	 * Read once when the class loads from z.d_3; onOverScrolled multiplies getContentHeight() by
	 * it.
	 */
	private static float density = z.d_3;

	/**
	 * Truncated to int. With density = 3.0 this gives 4.
	 */
	private static int fastScrollStep = (int) (density * 1.5F);

	/**
	 * Frame URL set through d(String) and read back by g(), E(), toString and the progress
	 * reports.
	 */
	protected String b_3;
	private String title;
	private com.uzmap.pkg.uzcore.uzmodule.e config;
	private com.uzmap.pkg.uzcore.uzmodule.c moduleManager;
	private WebViewProvider webViewProvider;
	private com.uzmap.pkg.uzcore.d.a listener;
	private j k;
	private boolean ready;
	private boolean loaded;
	private boolean viewAppearPending;
	private boolean q;
	/**
	 * Stored after conversion by z.d and subtracted from the scaled content height in
	 * onOverScrolled.
	 */
	private int bottomThreshold;
	/**
	 * scrollY of the last unclamped overscroll, used to measure how far the view moved since then.
	 */
	private int lastScrollY;
	private boolean clampedAtBottom;
	private boolean interceptTouches;
	/**
	 * Starts at construction time, so a first A() 100 ms after creating the frame sees interval
	 * 100 and does not fire.
	 */
	private long lastBottomTime = SystemClock.uptimeMillis();
	private boolean destroyed = false;
	private com.uzmap.pkg.uzcore.d.g host;
	/**
	 * 0, 1 and 3 are tested by s(), q() and r(); p() is true for every value but 0.
	 */
	private int type;
	private com.uzmap.pkg.uzcore.d.e j;

	public g(int type, Context context, com.uzmap.pkg.uzcore.d.g host) {
		super(context);
		this.host = host;
		this.type = type;
		j = new com.uzmap.pkg.uzcore.d.e(context);
	}

	private void setBottomThreshold(int threshold) {
		this.bottomThreshold = z.d(threshold);
	}

	private void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public void A() {
		// When j.c() is false, A() returns before reading the clock, so lastBottomTime stays as it
		// was.
		if (!j.c()) {
			return;
		}

		// The time is kept on every call, not only when the event fires. Calls at 0, 200 and 400 ms
		// all see 200 ms intervals, so none of them fires.
		long now = SystemClock.uptimeMillis();
		long interval = (now - this.lastBottomTime);
		this.lastBottomTime = now;
		// ignore repeated bottom hits within a short interval
		if (interval > 260L) {
			a("scrolltobottom", (Object) null);
		}
	}

	@Override
	public boolean B() {
		return destroyed;
	}

	public final void C() {
		// Only sets the flag; destroy calls it last.
		destroyed = true;
	}

	@Override
	public View D() {
		return this;
	}

	@Override
	public String E() {
		return g();
	}

	@Override
	public void F() {

	}

	@Override
	public void G() {

	}

	@Override
	public boolean H() {
		return com.uzmap.pkg.uzcore.h.g.a(this);
	}

	@Override
	public Object a(String className, String methodName, UZModuleContext moduleContext) {
		return moduleManager.a(className, methodName, moduleContext);
	}

	@Override
	public String a() {
		// Destroyed frames and frames without a title both give an empty string, never null.
		if (B()) {
			return "";
		}

		String title = this.title;
		return title != null ? title : "";
	}

	@Override
	public void a(int newProgress) {

	}

	/**
	 * type codes sent from this class: 0 from page start, 1 from b(progress), 2 from b(url,
	 * canGoBack), 3 from f(url), 4 from e(data).
	 */
	public void a(int type, int progress, String title, String url) {
		if (B()) {
			return;
		}

		host.a(g(), type, progress, title, url);
	}

	@Override
	public void a(View view) {
		if (B()) {
			return;
		}

		host.b(view);
	}

	@Override
	public void a(View view, ViewGroup.LayoutParams lp,
			String type, boolean isOverlay, boolean retained) {
		if (B()) {
			return;
		}

		host.a(view, lp, type, isOverlay, retained);
	}

	@Override
	public void a(View contentView, boolean interceptTouches) {
		addView(contentView);
		// interceptTouches is only ever set to true here. Passing false never clears it.
		if (interceptTouches) {
			this.interceptTouches = interceptTouches;
		}
	}

	@Override
	public void a(com.uzmap.pkg.uzcore.d.a listener) {
		this.listener = listener;
	}

	@Override
	public void a(j helper) {
		this.k = helper;
	}

	@Override
	public void a(com.uzmap.pkg.uzcore.uzmodule.b.e info) {
		// Events whose c() is true are ignored, and host.a returning true stops processing before
		// j.a is called.
		if (host != null && !info.c()) {
			if (host.a(info)) {
				return;
			}
			j.a(info);
			if (p.c(info.c)) {
				// viewAppearPending is set only by an earlier a(eventType, data) whose type matched
				// p.c.
				if (viewAppearPending) {
					a("viewappear", (Object) null);
				}
			} else if (!p.d(info.c) && p.e(info.c)) {
				// The stored bottomThreshold is subtracted from content height in
				// onOverScrolled.
				setBottomThreshold(info.a("threshold"));
			}
		}
	}

	@Override
	public void a(com.uzmap.pkg.uzcore.uzmodule.b.p event, boolean connect) {
		// The parent, if any, must be an h; the cast throws ClassCastException for any other
		// ViewGroup, here and in y() and z().
		h parent = (h) getParent();
		if (parent != null) {
			parent.a(event, connect);
		}
	}

	@Override
	public void a(com.uzmap.pkg.uzcore.uzmodule.e config) {
		this.config = config;
	}

	@Override
	public void a(x event, String data) {

	}

	@Override
	public void a(String url, Bitmap favicon, boolean reset) {
		// loaded stays false until b(url, canGoBack) runs when the load completes.
		setLoaded(false);
		j.a();
		// moduleManager exists only after f() has run and is null again after destroy.
		moduleManager.a();
		host.a(this, url, favicon, reset);
		a(0, 0, null, url);
	}

	@Override
	public void a(String script, ValueCallback resultCallback) {

	}

	@Override
	public void a(String baseUrl, String data) {
		// Nothing happens when d.a(data) holds; otherwise, when d.a(baseUrl) is false the pair
		// goes to a(baseUrl, data, url) with a null url, and else to loadData with a_4 and UTF-8.
		if (com.deepe.c.i.d.a(data)) {
			return;
		}
		if (!com.deepe.c.i.d.a(baseUrl)) {
			a(baseUrl, data, (String) null);
		} else {
			loadData(data, a_4, "UTF-8");
		}
	}

	public final void a(String baseUrl, String data, String url) {

	}

	@Override
	public void a(String url, com.uzmap.pkg.b.f.c options) {
		if (com.deepe.c.i.d.a(url)) {
			return;
		}
		// startsWith("http") also matches https URLs, so both call b(true).
		if (url.startsWith("http")) {
			b(true);
		} else {
			b(false);
		}
		// Without options the URL goes to j(url); with options a non-null navaFlag is passed to
		// a(navaFlag, false) before loadUrl(url, options).
		if (null == options) {
			j(url);
		} else {
			final String navaFlag = options.a();
			if (navaFlag != null) {
				a(navaFlag, false);
			}
			loadUrl(url, options);
		}
	}

	@Override
	public void a(String navaFlag, boolean alertTimeout) {

	}

	@Override
	public void a(boolean visible) {

	}

	@Override
	public boolean a(int dx, int dy) {
		if (B()) {
			return false;
		}
		// Returns false only after destroy; otherwise scrolls and redraws.
		super.scrollBy(dx, dy);
		invalidate();
		return true;
	}

	@Override
	public boolean a(p.a action) {
		return j.a(action);
	}

	@Override
	public boolean a(Runnable action, long delay) {
		// A shown view posts to its own queue; otherwise the action goes to com.deepe.c.a_2.a,
		// with the delay only when it is positive. Either way the result is true.
		if (isShown()) {
			postDelayed(action, delay);
		} else {
			if (delay > 0L) {
				com.deepe.c.a_2.a(action, delay);
			} else {
				com.deepe.c.a_2.a(action);
			}
		}
		return true;
	}

	@Override
	public boolean a(String eventType, Object data) {
		// When j.a takes the event, the viewAppearPending and q flags are left unset.
		if (j.a(eventType, data)) {
			return true;
		}
		// Both flags are private and only set to true here, so once set they stay set; a(info)
		// reads viewAppearPending.
		if (p.c(eventType)) {
			viewAppearPending = true;
		}
		if (p.d(eventType)) {
			q = true;
		}
		return false;
	}

	@Override
	public void b(int progress) {
		host.b(this, progress);
		a(1, progress, null, null);
		// A progress of 100 ends the load; canGoBack is whether the current URL is a network URL,
		// so an http URL passes true and a file URL false.
		if (100 == progress) {
			final String url = g();
			b(url, URLUtil.isNetworkUrl(url));
		}

	}

	@Override
	public void b(com.uzmap.pkg.uzcore.uzmodule.b.e event) {
		com.uzmap.pkg.uzcore.d.g host = this.host;
		// j.a(event.c) runs only when host exists and host.b(event) returns false.
		if (host != null && !host.b(event)) {
			j.a(event.c);
		}
	}

	@Override
	public void b(String title) {

	}

	@Override
	public void b(String url, boolean canGoBack) {
		setLoaded(true);
		host.a(this, url, canGoBack);
		a(2, 100, null, url);
	}

	public void b(boolean enabled) {

	}

	@Override
	public boolean b(int x, int y) {
		if (B()) {
			return false;
		}
		super.scrollTo(x, y);
		invalidate();
		return true;
	}

	@Override
	public int c(int edge) {
		// Edges come from the parent, or from this view when it is detached. Only the exact
		// Gravity constants match, so Gravity.START or a combined value returns 0.
		View parent = (View) getParent();
		if (parent == null) {
			parent = this;
		}
		if (edge == Gravity.TOP) {
			return parent.getTop();
		} else if (edge == Gravity.LEFT) {
			return parent.getLeft();
		} else if (edge == Gravity.BOTTOM) {
			return parent.getBottom();
		} else if (edge == Gravity.RIGHT) {
			return parent.getRight();
		} else {
			return 0;
		}
	}

	protected View c(String tag) {
		return null;
	}

	@Override
	public void c(boolean paused) {

	}

	@Override
	public boolean c() {
		return loaded;
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean canGoBackOrForward(int steps) {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {

	}

	@Override
	public void clearHistory() {

	}

	@Override
	public void d() {

	}

	@Override
	public void d(String frameUrl) {
		this.b_3 = frameUrl;
	}

	@Override
	public void d(boolean ready) {
		this.ready = ready;
	}

	@Override
	public void destroy() {
		if (B()) {
			return;
		}

		// Order matters: moduleManager.b() runs before it is nulled. C() comes last, so the B() check
		// makes a second destroy return early.
		j.d();
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		moduleManager.b();
		moduleManager = null;
		host = null;
		clearCache(false);
		C();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// Any exception from dispatch is swallowed and the event is reported as not handled;
			// j.a(ev) is called only when j.b() is false.
			if (j.b()) {
				return super.dispatchTouchEvent(ev);
			}
			j.a(ev);
			return super.dispatchTouchEvent(ev);
		} catch (Exception ignored) {
			return false;
		}
	}

	@Override
	public void e() {

	}

	@Override
	public void e(String data) {
		a(4, 0, null, data);
	}

	@Override
	public boolean e(boolean touch) {
		B();
		return false;
	}

	@Override
	public void f() {
		// Needs a live frame: after destroy x() returns null and reading info.t throws. The new
		// manager replaces any earlier one.
		com.uzmap.pkg.uzcore.b.d info = x();
		boolean jsThreadEnabled = info.t;
		String inject = info.j();
		(moduleManager = new com.uzmap.pkg.uzcore.uzmodule.c(this)).a(jsThreadEnabled, inject);
	}

	@Override
	public void f(String url) {
		com.uzmap.pkg.uzcore.d.g host = this.host;
		// After destroy host is null, so late URL notices end here.
		if (host == null) {
			return;
		}
		host.a(this, url);
		a(3, -1, url, null);
	}

	@Override
	public boolean f(boolean fromEdge) {
		B();
		return false;
	}

	@Override
	public String g() {
		return this.b_3;
	}

	@Override
	public String g(String className) {
		return moduleManager.a(className);
	}

	@Override
	public void g(boolean scrollable) {

	}

	public void j(String url) {
		B();
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {

	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {

	}

	@Override
	public void reload() {

	}

	@Override
	public void stopLoading() {

	}

	@Override
	public void pauseTimers() {

	}

	@Override
	public void resumeTimers() {

	}

	@Override
	public boolean pageUp(boolean top) {
		return false;
	}

	@Override
	public boolean pageDown(boolean bottom) {
		return false;
	}

	@Override
	public void goBack() {

	}

	@Override
	public void goBackOrForward(int steps) {

	}

	@Override
	public void goForward() {

	}

	@Override
	public int getContentHeight() {
		return 0;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public Bitmap getFavicon() {
		return null;
	}

	@Override
	public com.uzmap.pkg.uzcore.d.a h() {
		return listener;
	}

	@Override
	public void h(String title) {
		this.title = title;
	}

	@Override
	public View i(String name) {
		// A name for which d.a holds yields the parent or, when detached, this view; "#menu" goes
		// to c("menu"), which returns null in this class; any other name is looked up through
		// host.d.
		if (com.deepe.c.i.d.a(name)) {
			View parent = (View) getParent();
			return parent == null ? this : parent;
		}
		if (name.startsWith("#")) {
			return c(name.substring(1));
		}
		return host.d(name);
	}

	@Override
	public boolean s() {
		return type == 0;
	}

	@Override
	public boolean q() {
		return type == 1;
	}

	@Override
	public boolean r() {
		return type == 3;
	}

	@Override
	public boolean p() {
		return type != 0;
	}

	@Override
	public WebViewProvider i() {
		// Created on the first call; the same provider is returned afterwards.
		if (null == webViewProvider) {
			webViewProvider = new WebViewProvider(this);
		}
		return webViewProvider;
	}

	@Override
	public String t() {
		if (B()) {
			return null;
		}
		return host.v();
	}

	@Override
	public int j() {
		// Unlike t() and x(), j() and k() have no B() check and use host directly, so they are
		// valid only before destroy, which nulls host.
		return host.x();
	}

	@Override
	public int k() {
		return host.w();
	}

	public UZWidgetInfo getWidgetInfo() {
		if (B()) {
			return null;
		}
		return host.u().l();
	}

	@Override
	public int l() {
		// Width and height pass through z.c before being returned.
		return z.c(this.getWidth());
	}

	@Override
	public int m() {
		return z.c(this.getHeight());
	}

	@Override
	public boolean n() {
		return ready;
	}

	@Override
	public String toString() {
		return "frame[" + g() + "]" + "@" + Integer.toHexString(hashCode());
	}

	@Override
	public com.uzmap.pkg.uzcore.d.g o() {
		return host;
	}

	@Override
	public com.uzmap.pkg.uzcore.uzmodule.e u() {
		if (B()) {
			return null;
		}
		return host.z();
	}

	@Override
	public com.uzmap.pkg.uzcore.uzmodule.e v() {
		if (B()) {
			return null;
		}
		com.uzmap.pkg.uzcore.uzmodule.e config = this.config;
		// Without a stored config a new e(null) is built on each call.
		return config == null ? new com.uzmap.pkg.uzcore.uzmodule.e(null) : config;
	}

	@Override
	public j w() {
		return k;
	}

	@Override
	public com.uzmap.pkg.uzcore.b.d x() {
		if (B()) {
			return null;
		}
		return host.u();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without interceptTouches the frame intercepts exactly as a plain FrameLayout does.
		if (!interceptTouches) {
			return super.onInterceptTouchEvent(ev);
		}
		final boolean consumed = super.onInterceptTouchEvent(ev);
		// still let this frame see events its children did not take
		if (!consumed) {
			onTouchEvent(ev);
		}
		return consumed;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (!j.c()) {
			return;
		}
		// Being clamped at a positive scrollY calls A() directly, skips the threshold test, and
		// leaves lastScrollY unchanged.
		clampedAtBottom = clampedY && scrollY > 0;
		if (clampedY && scrollY > 0) {
			A();
			return;
		}
		// Example: content 1000 and density = 2 give 2000. With bottomThreshold = 100 the
		// threshold is 1900. Height 800 plus scrollY 1150 gives bottom 1950, which passes when
		// scrollY grew by more than fastScrollStep since the last call or bottom equals 2000.
		int contentHeight = (int) (getContentHeight() * density);
		int threshold = contentHeight - bottomThreshold;
		int bottom = getHeight() + scrollY;
		boolean fastScroll = (scrollY - this.lastScrollY) > fastScrollStep;
		fastScroll = fastScroll || bottom == contentHeight;
		this.lastScrollY = scrollY;
		if (bottom >= threshold && fastScroll) {
			A();
		}
	}

	@Override
	public void y() {
		// y() calls the parent's x() and z() calls the parent's y(); the letters do not line up.
		h parent = (h) getParent();
		if (parent != null) {
			parent.x();
		}
	}

	@Override
	public void z() {
		h parent = (h) getParent();
		if (parent != null) {
			parent.y();
		}
	}

}
