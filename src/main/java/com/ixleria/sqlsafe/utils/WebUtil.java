/*
 * Builds console page paths from the current ZK execution, searches component trees by type or id,
 * and shows message boxes through one private show method. Each box helper turns keys into text
 * with label or ELFunctions, picks the buttons and icon, and reports an answer by comparing the
 * returned button code with OK or YES. When show runs outside an event listener, it posts an event
 * that shows the box later and returns OK at once. Otherwise it clears the busy mask and returns
 * the button the user pressed. The tree helpers walk down through children depth-first or up
 * through parents.
 */
package com.ixleria.sqlsafe.utils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.zkoss.bind.Binder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.ext.Disable;
import org.zkoss.zk.ui.ext.Readonly;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;

/**
 * Helpers of the console's views: paths, component look-ups and message boxes.
 * Message texts and titles are label keys (or texts, which read as themselves).
 * A box that asks a question blocks until it is answered (event threads are on).
 */
public class WebUtil {

	private WebUtil() {
	}

	/** Path of a console page of the current product, e.g. "/sqlsafe/1/databases". */
	public static String buildPathRelativeToCurrentProduct(String page) {
		// An "instance" request parameter wins over the number in the desktop's request path.
		String instance = Executions.getCurrent() == null ? null : Executions.getCurrent().getParameter("instance");
		if (instance == null) {
			// With request path "/sqlsafe/3/backups" the split gives ["", "sqlsafe", "3",
			// "backups"], so parts[2] = "3" is used; any path of another shape falls back to "1".
			String[] parts = Executions.getCurrent().getDesktop().getRequestPath().split("/");
			instance = parts.length > 2 && "sqlsafe".equals(parts[1]) ? parts[2] : "1";
		}
		// Context path "/console", instance "3" and page "databases" give
		// "/console/sqlsafe/3/databases".
		return Executions.getCurrent().getContextPath() + "/sqlsafe/" + instance + "/" + page;
	}

	/** Disables every input of the view when the signed-in user is a guest. */
	public static void disableComponentsIfGuest(Component view, Binder binder) {
		// A null view, or a user who is not a product guest, leaves every component as it is.
		if (view == null || !SessionUtil.isProductGuest()) {
			return;
		}
		// The recursive walk covers the view's descendants but not the view itself. Disable is
		// tested first, so a component that is both Disable and Readonly is only disabled.
		// Components that are neither are left alone.
		for (Component component : getChildrenByClass(view, Component.class, true)) {
			if (component instanceof Disable) {
				((Disable) component).setDisabled(true);
			} else if (component instanceof Readonly) {
				((Readonly) component).setReadonly(true);
			}
		}
	}

	/** The constants of an enum that are marked on the current desktop (one set per enum type), so that desktops don't share the marks. */
	@SuppressWarnings("unchecked")
	public static <E extends Enum<E>> Set<E> getDesktopEnumSet(Class<E> type) {
		Desktop desktop = Executions.getCurrent().getDesktop();
		// The set is keyed by the enum's class name on the desktop. It is created empty on the
		// first call, and later calls return that same object, so changes made through it persist
		// for the desktop.
		Set<E> set = (Set<E>) desktop.getAttribute(type.getName());
		if (set == null) {
			set = EnumSet.noneOf(type);
			desktop.setAttribute(type.getName(), set);
		}
		return set;
	}

	public static <T> List<T> getChildrenByClass(Component parent, Class<T> type) {
		return getChildrenByClass(parent, type, false);
	}

	/**
	 * The parent itself is never tested. Each child is checked and then, when recursive, descended
	 * into whether or not it matched, so the result is in depth-first pre-order.
	 */
	public static <T> List<T> getChildrenByClass(Component parent, Class<T> type, boolean recursive) {
		List<T> found = new ArrayList<T>();
		for (Component child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (recursive) {
				found.addAll(getChildrenByClass(child, type, true));
			}
		}
		return found;
	}

	public static <T> T getParentByClass(Component component, Class<T> type) {
		// The walk starts at the component itself, so a component of the wanted type returns
		// itself. A null start returns null.
		for (Component parent = component; parent != null; parent = parent.getParent()) {
			if (type.isInstance(parent)) {
				return type.cast(parent);
			}
		}
		return null;
	}

	/** The first component with this id on any page of the desktop, or null. */
	public static Component getComponentById(Desktop desktop, String id) {
		// Pages are searched in desktop order, and each root is tested before its descendants. The
		// first match found is returned.
		for (Page page : desktop.getPages()) {
			for (Component root : page.getRoots()) {
				if (id.equals(root.getId())) {
					return root;
				}
				for (Component child : getChildrenByClass(root, Component.class, true)) {
					if (id.equals(child.getId())) {
						return child;
					}
				}
			}
		}
		return null;
	}

	/** The bean that the grid row holding the event's target (a forwarded event's origin) is bound to. */
	public static Object getRowBindingData(Event event) {
		// Unwrapping a ForwardEvent gives the component that was actually clicked rather than the
		// one that forwarded the event.
		Event origin = event instanceof ForwardEvent ? Events.getRealOrigin((ForwardEvent) event) : event;
		return getRowBindingByComponent(getParentByClass(origin.getTarget(), Row.class));
	}

	public static Object getRowBindingByComponent(Component row) {
		// A null row, which is what getParentByClass gives when no Row encloses the target, fails
		// instanceof and yields null.
		return row instanceof Row ? ((Row) row).getValue() : null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void removeAllOnClickEventListeners(Component component, String eventName) {
		// Every listener registered for the given event name is removed, whatever that name is.
		for (EventListener listener : component.getEventListeners(eventName)) {
			component.removeEventListener(eventName, listener);
		}
	}

	public static boolean showAlertBox(String message, String title, String iconURL, boolean translate) {
		// The translate flag decides whether both texts go through label. The result is true when
		// OK is pressed, and also when the box is deferred, because show then returns OK.
		return show(translate ? label(message) : message, translate ? label(title) : title, Messagebox.OK, Messagebox.INFORMATION) == Messagebox.OK;
	}

	public static void showAlertBoxWithOutIcon(String messageKey, String titleKey) {
		show(label(messageKey), label(titleKey), Messagebox.OK, Messagebox.NONE);
	}

	public static boolean showConfirmationBox(String messageKey, String titleKey) {
		return show(label(messageKey), label(titleKey), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION) == Messagebox.YES;
	}

	public static boolean showConfirmationBox(List<String> messageKeys, String titleKey) {
		StringBuilder message = new StringBuilder();
		// Keys ["a", "b"] become their two label texts joined by one newline. An empty list gives
		// an empty message.
		for (String key : messageKeys) {
			message.append(message.length() > 0 ? "\n" : "").append(label(key));
		}
		return showConfirmationBoxWithoutTranslateMessages(message.toString(), label(titleKey));
	}

	public static boolean showConfirmationBoxWithIcon(String message, String title) {
		return showConfirmationBox(message, title);
	}

	public static boolean showConfirmationBoxWithoutTranslateMessages(String message, String title) {
		return show(message, title, Messagebox.YES | Messagebox.NO, Messagebox.QUESTION) == Messagebox.YES;
	}

	public static boolean showQuestionBoxWithIcon(String message, String title) {
		return showConfirmationBox(message, title);
	}

	/** An error box: the first argument is the error (its message is added) or a title. */
	public static void showErrorBox(Object errorOrTitle, String messageKey) {
		showErrorBox(errorOrTitle, messageKey, new Object[0]);
	}

	public static void showErrorBox(Object errorOrTitle, String messageKey, Object[] params) {
		// A null or empty key gives no message text. Any parameters are filled into the label
		// text.
		String message = messageKey == null || messageKey.isEmpty() ? "" : ELFunctions.getLabelWithParams(messageKey, params);
		String title = label("Labels.sql-safe.error");
		if (errorOrTitle instanceof Throwable) {
			String cause = ((Throwable) errorOrTitle).getMessage();
			// With an empty key and a Throwable whose message is "x", the text is label("x"). When
			// there is both a key text and a cause, they are joined by a newline. A null cause
			// keeps the key text alone.
			message = message.isEmpty() ? label(cause) : cause == null ? message : message + "\n" + label(cause);
		} else if (errorOrTitle instanceof String) {
			// A String first argument is read as the title's key. Null or any other type keeps the
			// default error title.
			title = label((String) errorOrTitle);
		}
		show(message, title, Messagebox.OK, Messagebox.ERROR);
	}

	public static void showErrorBox(String messageKey) {
		showErrorBox(null, messageKey);
	}

	public static void showErrorBox(boolean modal, String messageKey) {
		showErrorBox(null, messageKey);
	}

	public static void showErrorBox(boolean modal, Throwable error, String messageKey) {
		showErrorBox(error, messageKey);
	}

	public static void showErrorBox(boolean modal, Throwable error, String messageKey, Object[] params) {
		showErrorBox(error, messageKey, params);
	}

	public static void showErrorBoxWithAccessDeniedMessage(String title, String message) {
		showErrorBoxWithCustomTitleAndMessage(title, message);
	}

	public static void showErrorBoxWithCustomMessage(String message, String titleKey) {
		show(message, label(titleKey), Messagebox.OK, Messagebox.ERROR);
	}

	public static void showErrorBoxWithCustomTitleAndMessage(String title, String message) {
		show(message, title == null || title.isEmpty() ? label("Labels.sql-safe.error") : title, Messagebox.OK, Messagebox.ERROR);
	}

	public static void showErrorBoxWithTitle(String titleKey, String messageKey) {
		showErrorBoxWithTitle(titleKey, messageKey, new Object[0]);
	}

	public static void showErrorBoxWithTitle(String titleKey, String messageKey, Object[] params) {
		show(ELFunctions.getLabelWithParams(messageKey, params), label(titleKey), Messagebox.OK, Messagebox.ERROR);
	}

	public static void showErrorBoxWithTitle(boolean modal, String titleKey, String messageKey, Object[] params) {
		showErrorBoxWithTitle(titleKey, messageKey, params);
	}

	/** An information box; with no key the parameter is the text itself. */
	public static void showInfoBox(String messageKey, Object... params) {
		// With a null key, params[0] is shown as it is, so such a call must pass at least one
		// parameter.
		String message = messageKey == null ? String.valueOf(params[0]) : ELFunctions.getLabelWithParams(messageKey, params);
		show(message, label("Labels.sql-safe.information"), Messagebox.OK, Messagebox.INFORMATION);
	}

	public static void showInfoBoxWithCustomTitle(String title, String iconURL, String message) {
		show(message, title, Messagebox.OK, Messagebox.INFORMATION);
	}

	public static void showSuccessBox(String messageKey) {
		show(label(messageKey), label("Labels.sql-safe.success"), Messagebox.OK, Messagebox.INFORMATION);
	}

	public static void showSuccessBoxThatStopsExecution(String messageKey) {
		showSuccessBox(messageKey);
	}

	public static void showWarningBox(String messageKey, Object... params) {
		show(ELFunctions.getLabelWithParams(messageKey, params), label("Labels.sql-safe.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
	}

	public static void showWarningBoxWithCaption(String titleKey, String messageKey) {
		show(label(messageKey), label(titleKey), Messagebox.OK, Messagebox.EXCLAMATION);
	}

	private static String label(String key) {
		// A null key shows as "" instead of being looked up.
		return key == null ? "" : ELFunctions.getLabel(key);
	}

	private static int show(String message, String title, int buttons, String icon) {
		if (!Events.inEventListener()) {
			// a server-push callback runs outside the event threads, where a box cannot wait: it is shown by an event
			Component root = Executions.getCurrent().getDesktop().getFirstPage().getFirstRoot();
			// The listener removes itself when it first runs, so each post shows exactly one box.
			root.addEventListener("onDeferredMessagebox", new EventListener<Event>() {
				@Override
				public void onEvent(Event event) {
					root.removeEventListener("onDeferredMessagebox", this);
					Messagebox.show(message == null ? "" : message, title, buttons, icon);
				}
			});
			Events.postEvent("onDeferredMessagebox", root, null);
			// A deferred box answers OK at once. Since OK is not YES, a confirmation asked outside
			// an event listener returns false.
			return Messagebox.OK;
		}
		// a box that waits for the user must not sit under a busy mask
		org.zkoss.zk.ui.util.Clients.clearBusy();
		// Blocks until the user answers and returns the pressed button's code, for example
		// Messagebox.YES.
		return Messagebox.show(message == null ? "" : message, title, buttons, icon);
	}
}
