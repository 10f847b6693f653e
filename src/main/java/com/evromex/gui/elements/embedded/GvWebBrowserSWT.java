/*
 * Wraps an SWT Browser hosted in an untrimmed Shell as a property owner, so callers read and watch
 * browser state through keyed properties instead of SWT listeners. addPropertyChangeListener hooks
 * the matching SWT listener the first time a watched property gets a listener, and the inner
 * handler classes turn browser and shell events into property updates that the base class
 * publishes. getPropertyInitialValue builds the chain of display, parent shell, browser shell and
 * Browser. Positioning and sizing go through setLocation and setSize, which adjust for the
 * platform. Showing the window is marshalled onto the display thread through setVisible.
 */
package com.evromex.gui.elements.embedded;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvAbstractPropertiesOwner;
import com.evromex.util.GvSWTUtil;
import com.evromex.util.InitializableHashtable;
import com.evromex.util.logger.GvLogger;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.internal.cocoa.NSWindow;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The widget state lives in the inherited property store, keyed by the constants below. Most
 * accessors cast what getProperty returns, so a boolean or int getter throws NullPointerException
 * on unboxing when its property holds null.
 */
public class GvWebBrowserSWT extends GvAbstractPropertiesOwner {

	/**
	 * Namespace shared by every property key below, so these keys are set apart from keys owned by
	 * other classes.
	 */
	public static final String kNAMESPACE = GvWebBrowserSWT.class.getName();

	/**
	 * Each key is built once from namespace, property name and display name. The methods in this
	 * class compare keys with ==, so callers must pass these constant instances and not equal
	 * strings built elsewhere.
	 */
	public static final String kPROPERTY_BACK_ENABLED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "backEnabled",
			GvProperties.kATTRIB_DISPLAY_NAME, "Back Enabled" }));
	public static final String kPROPERTY_BROWSER = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browser",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser" }));
	public static final String kPROPERTY_BROWSER_NATIVE_HANDLE = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browserNativeHandle",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser Native Handle" }));
	public static final String kPROPERTY_BROWSER_WINDOW = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browserWindow",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser Window" }));
	public static final String kPROPERTY_BROWSER_WINDOW_ACTIVATED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browserWindowActivated",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser Window Activated" }));
	public static final String kPROPERTY_BROWSER_WINDOW_CLOSED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browserWindowClosed",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser Window Closed" }));
	public static final String kPROPERTY_BROWSER_WINDOW_OPEN = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browserWindowOpen",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser Window Open" }));
	public static final String kPROPERTY_BROWSER_TYPE = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "browserType",
			GvProperties.kATTRIB_DISPLAY_NAME, "Browser Type" }));
	public static final String kPROPERTY_FORWARD_ENABLED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "forwardEnabled",
			GvProperties.kATTRIB_DISPLAY_NAME, "Forward Enabled" }));
	public static final String kPROPERTY_HOME_PAGE = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "homePage",
			GvProperties.kATTRIB_DISPLAY_NAME, "Home Page" }));
	public static final String kPROPERTY_LOAD_COMPLETED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "loadCompleted",
			GvProperties.kATTRIB_DISPLAY_NAME, "Load Completed" }));
	public static final String kPROPERTY_LOAD_STARTED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "loadStarted",
			GvProperties.kATTRIB_DISPLAY_NAME, "Load Started" }));
	public static final String kPROPERTY_LOCATION = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "location",
			GvProperties.kATTRIB_DISPLAY_NAME, "Location" }));
	public static final String kPROPERTY_LOCATION_HANDLER = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "locationHandler",
			GvProperties.kATTRIB_DISPLAY_NAME, "Location Handler" }));
	public static final String kPROPERTY_NEW_BROWSER_NEEDED_HANDLER = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "newBrowerNeededHandler",
			GvProperties.kATTRIB_DISPLAY_NAME, "New Browser Needed Handler" }));
	public static final String kPROPERTY_NEW_BROWSER_NEEDED = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "newBrowerNeeded",
			GvProperties.kATTRIB_DISPLAY_NAME, "New Browser Needed" }));
	public static final String kPROPERTY_PARENT_NATIVE_HANDLE = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "parentNativeHandle",
			GvProperties.kATTRIB_DISPLAY_NAME, "Parent Native Handle" }));
	public static final String kPROPERTY_PARENT_WINDOW = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "parentWindow",
			GvProperties.kATTRIB_DISPLAY_NAME, "Parent Window" }));
	public static final String kPROPERTY_PROGRESS = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "progress",
			GvProperties.kATTRIB_DISPLAY_NAME, "Progress" }));
	public static final String kPROPERTY_PROGRESS_HANDLER = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "progressHandler",
			GvProperties.kATTRIB_DISPLAY_NAME, "Progress Handler" }));
	public static final String kPROPERTY_SWT_DISPLAY_DEVICE = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "swtDisplayDevice",
			GvProperties.kATTRIB_DISPLAY_NAME, "SWT Display Device" }));
	public static final String kPROPERTY_STATUS_TEXT = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "statusText",
			GvProperties.kATTRIB_DISPLAY_NAME, "Status Text" }));
	public static final String kPROPERTY_STATUS_TEXT_HANDLER = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "statusTextHandler",
			GvProperties.kATTRIB_DISPLAY_NAME, "Status Text Handler" }));
	public static final String kPROPERTY_TITLE = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "title",
			GvProperties.kATTRIB_DISPLAY_NAME, "Title" }));
	public static final String kPROPERTY_TITLE_HANDLER = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {  
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "titleHandler",
			GvProperties.kATTRIB_DISPLAY_NAME, "Title Handler" }));
	
	/**
	 * Lookup from integer result codes to their symbolic names, usable when logging failures of
	 * the Mozilla engine. Some codes are listed under two names.
	 */
	public static final Map<Integer, String> kXPCOM_ERRORS = new InitializableHashtable<Integer, String>(
		new Object [][] {
			{ 0, "OK" },
			{ 1, "NS_COMFALSE" },
			{ -2142568446, "NS_BINDING_ABORTED" },
			{ -1041039360, "NS_ERROR_BASE" },
			{ -1041039359, "NS_ERROR_NOT_INITIALIZED" },
			{ -1041039358, "NS_ERROR_ALREADY_INITIALIZED" },
			{ -2147467263, "NS_ERROR_NOT_IMPLEMENTED" },
			{ -2147467262, "NS_NOINTERFACE" },
			{ -2147467262, "NS_ERROR_NO_INTERFACE" },
			{ -2147467261, "NS_ERROR_INVALID_POINTER" },
			{ -2147467261, "NS_ERROR_NULL_POINTER" },
			{ -2147467260, "NS_ERROR_ABORT" },
			{ -2147467259, "NS_ERROR_FAILURE" },
			{ -2147418113, "NS_ERROR_UNEXPECTED" },
			{ -2147024882, "NS_ERROR_OUT_OF_MEMORY" },
			{ -2147024809, "NS_ERROR_ILLEGAL_VALUE" },
			{ -2147024809, "NS_ERROR_INVALID_ARG" },
			{ -2147221232, "NS_ERROR_NO_AGGREGATION" },
			{ -2147221231, "NS_ERROR_NOT_AVAILABLE" },
			{ -2147221164, "NS_ERROR_FACTORY_NOT_REGISTERED" },
			{ -2147221163, "NS_ERROR_FACTORY_REGISTER_AGAIN" },
			{ -2147221000, "NS_ERROR_FACTORY_NOT_LOADED" },
			{ -1041039103, "NS_ERROR_FACTORY_NO_SIGNATURE_SUPPORT" },
			{ -1041039104, "NS_ERROR_FACTORY_EXISTS" },
			{ -2142370829, "NS_ERROR_HTMLPARSER_UNRESOLVEDDTD" },
			{ -2142109678, "NS_ERROR_FILE_NOT_FOUND" },
			{ -2142109695, "NS_ERROR_FILE_UNRECOGNIZED_PATH" }
		});
	/**
	 * SWT style bits passed as the style argument of the Browser constructor in
	 * getPropertyInitialValue.
	 */
	public static final int kPROPERTY_BROWSER_TYPE_MOZILLA = SWT.MOZILLA;
	public static final int kPROPERTY_BROWSER_TYPE_WEBKIT  = SWT.WEBKIT;
	public static final String kPROPERTY_HOME_PAGE_DEFAULT = "http://www.homepage.example";
		
	/**
	 * Start time in milliseconds of the page load being timed; 0 means no load is being timed. Set
	 * by ProgressHandler and reset by completion or a committed location change.
	 */
	protected long loadStarted;
	protected Shell shell;
	protected Display swtDisplayDevice;
	/**
	 * One-shot veto flag: LocationHandler.changed reads it, clears it and undoes that single
	 * navigation.
	 */
	protected boolean bLocationEventVetoed;
	/**
	 * Browser handed to SWT when the page asks for a new window. It is never cleared here, so it
	 * is reused for later requests until replaced.
	 */
	protected GvWebBrowserSWT newBrowserNeeded;

	/**
	 * The no-argument form passes null for display and both shells and picks the Mozilla engine.
	 */
	public GvWebBrowserSWT () { this(null, null, null, kPROPERTY_BROWSER_TYPE_MOZILLA); }
	public GvWebBrowserSWT (Display swtDisplayDevice, Shell parentWindow, int browserType) { this(swtDisplayDevice, parentWindow, null, browserType); }
	/**
	 * Values passed here go to the base class as the starting property values; the two shorter
	 * constructors delegate here.
	 */
	public GvWebBrowserSWT (Display swtDisplayDevice, Shell parentWindow, Shell browserWindow, int browserType) {
		super(new Object [][] {
				{ kPROPERTY_BROWSER_WINDOW, browserWindow },
				{ kPROPERTY_BROWSER_TYPE, browserType },
				{ kPROPERTY_PARENT_WINDOW, parentWindow },
				{ kPROPERTY_SWT_DISPLAY_DEVICE, swtDisplayDevice },
			});
	}

	/**
	 * Attaches the SWT listener for a watched property lazily, only when that property first gains
	 * a listener. The handler is stored as a property, so later calls find it non-null and do not
	 * attach a second one. Keys with no case here only register with the base class.
	 */
	public void addPropertyChangeListener (String property, PropertyChangeListener listener) 
	{
		if (kPROPERTY_LOCATION == property) {
			if (null == getProperty(kPROPERTY_LOCATION_HANDLER)) {
				LocationHandler handler = new LocationHandler();
				setProperty(kPROPERTY_LOCATION_HANDLER, handler);
				getBrowser().addLocationListener(handler);
			}
		}
		else if (kPROPERTY_NEW_BROWSER_NEEDED == property) {
			if (null == getProperty(kPROPERTY_NEW_BROWSER_NEEDED_HANDLER)) {
				OpenWindowHandler handler = new OpenWindowHandler();
				setProperty(kPROPERTY_NEW_BROWSER_NEEDED_HANDLER, handler);
				getBrowser().addOpenWindowListener(handler);
			}
		}
		else if (kPROPERTY_PROGRESS == property) {
			if (null == getProperty(kPROPERTY_PROGRESS_HANDLER)) {
				ProgressHandler handler = new ProgressHandler();
				setProperty(kPROPERTY_PROGRESS_HANDLER, handler);
				getBrowser().addProgressListener(handler);
			}
		}
		else if (kPROPERTY_STATUS_TEXT == property) {
			if (null == getProperty(kPROPERTY_STATUS_TEXT_HANDLER)) {
				StatusTextHandler handler = new StatusTextHandler();
				setProperty(kPROPERTY_STATUS_TEXT_HANDLER, handler);
				getBrowser().addStatusTextListener(handler);
			}
		}
		else if (kPROPERTY_TITLE == property) {
			if (null == getProperty(kPROPERTY_TITLE_HANDLER)) {
				TitleHandler handler = new TitleHandler();
				setProperty(kPROPERTY_TITLE_HANDLER, handler);
				getBrowser().addTitleListener(handler);
			}
		}
		// The listener is registered with the base class after the SWT hook, whichever branch was
		// taken.
		super.addPropertyChangeListener(property, listener);
	}
	/**
	 * Returns the browser's own result, then refreshes both history flags so their listeners see
	 * the new state.
	 */
	public boolean back () {
		boolean bRetVal = getBrowser().back();
		setProperty(kPROPERTY_BACK_ENABLED, getBrowser().isBackEnabled());
		setProperty(kPROPERTY_FORWARD_ENABLED, getBrowser().isForwardEnabled());
		return bRetVal;
	}
	public boolean forward () {
		boolean bRetVal = getBrowser().forward();
		setProperty(kPROPERTY_BACK_ENABLED, getBrowser().isBackEnabled());
		setProperty(kPROPERTY_FORWARD_ENABLED, getBrowser().isForwardEnabled());
		return bRetVal;
	}
	/**
	 * The getters from here on read the property store; getLocation, getLocationEventVetoed and
	 * getNewBrowserNeeded read the shell or plain fields instead.
	 */
	public boolean getBackEnabled () { return (Boolean)getProperty(kPROPERTY_BACK_ENABLED); }
	public Browser getBrowser () { return (Browser)getProperty(kPROPERTY_BROWSER);	}
	public Object getBrowserNativeHandle () { return getProperty(kPROPERTY_BROWSER_NATIVE_HANDLE); }
	public int getBrowserType () { return (Integer)getProperty(kPROPERTY_BROWSER_TYPE); }
	public Shell getBrowserWindow () { return (Shell)getProperty(kPROPERTY_BROWSER_WINDOW);	}
	public boolean getBrowserWindowActivated () { return (Boolean)getProperty(kPROPERTY_BROWSER_WINDOW_ACTIVATED); }
	public boolean getBrowserWindowClosed () { return (Boolean)getProperty(kPROPERTY_BROWSER_WINDOW_CLOSED); }
	public boolean getBrowserWindowOpen () { return (Boolean)getProperty(kPROPERTY_BROWSER_WINDOW_OPEN); }
	public boolean getForwardEnabled () { return (Boolean)getProperty(kPROPERTY_FORWARD_ENABLED); }
	public String getHomePage () { return (String)getProperty(kPROPERTY_HOME_PAGE); }
	/**
	 * Reports the browser shell's screen position as reported by SWT, converted to an AWT Point;
	 * the y shift that setLocation adds is not removed.
	 */
	public Point getLocation() { return GvSWTUtil.swtPointToAWTPoint(getBrowserWindow().getLocation()); }
	public boolean getLocationEventVetoed () { return bLocationEventVetoed; }
	public GvWebBrowserSWT getNewBrowserNeeded () { return newBrowserNeeded; }
	public Object getParentNativeHandle () { return getProperty(kPROPERTY_PARENT_NATIVE_HANDLE); }
	public Shell getParentWindow () { return (Shell)getProperty(kPROPERTY_PARENT_WINDOW); }
	public int getProgress () { return (Integer)getProperty(kPROPERTY_PROGRESS); }
	/**
	 * Supplies the starting value for each key handled here; other keys go to the base class. The
	 * values depend on each other: the Browser needs the browser shell and type, and the browser
	 * shell needs the parent shell.
	 */
	public Object getPropertyInitialValue (String propertyKey) 
	{
		Object value = null;
		if (propertyKey == kPROPERTY_BACK_ENABLED) {
			value = getBrowser().isBackEnabled(); 
		}
		else if (propertyKey == kPROPERTY_BROWSER) {
			// Created inside the browser shell with the configured engine style.
			value = new Browser(getBrowserWindow(), getBrowserType());
		}
		else if (propertyKey == kPROPERTY_BROWSER_NATIVE_HANDLE) {
			// Only macOS gets a native handle: reflection reads Shell's private field named
			// window. Elsewhere, or if reflection fails, the value stays null and the failure is
			// only logged.
			if (GvProperties.getPlatformIsMacOSX()) {
				try {
					Field field = Shell.class.getDeclaredField("window");
					field.setAccessible(true);
					value = (NSWindow)field.get(getBrowserWindow());
				}
				catch (Exception e) {
					GvLogger.logError(this, e);
				}
			}
		}
		else if (propertyKey == kPROPERTY_BROWSER_TYPE) {
			value = kPROPERTY_BROWSER_TYPE_MOZILLA; 
		}
		else if (propertyKey == kPROPERTY_BROWSER_WINDOW) {
			// Without trim the shell has no title bar or border, so position and size come only
			// from setLocation and setSize.
			value = new Shell(getParentWindow(), SWT.NO_TRIM); 
		}
		else if (propertyKey == kPROPERTY_BROWSER_WINDOW_ACTIVATED) {
			value = false;
		}
		else if (propertyKey == kPROPERTY_BROWSER_WINDOW_CLOSED) {
			value = false;
		}
		else if (propertyKey == kPROPERTY_BROWSER_WINDOW_OPEN) {
			value = false;
		}
		else if (propertyKey == kPROPERTY_FORWARD_ENABLED) {
			value = getBrowser().isForwardEnabled(); 
		}
		else if (propertyKey == kPROPERTY_HOME_PAGE) {
			value = kPROPERTY_HOME_PAGE_DEFAULT; 
		}
		else if (propertyKey == kPROPERTY_LOCATION) {
			value = getBrowser().getUrl(); 
		}
		else if (propertyKey == kPROPERTY_PARENT_WINDOW) {
			// A new top-level Shell serves when no parent window was supplied.
			value = new Shell(); 
		}
		else if (propertyKey == kPROPERTY_PROGRESS) {
			value = 0; 
		}
		else if (propertyKey == kPROPERTY_SWT_DISPLAY_DEVICE) {
			value = GvSWTUtil.getSWTDisplay(); 
		}
		else {
			value = super.getPropertyInitialValue(propertyKey);
		}
		return value;
	}
	public Display getSWTDisplayDevice () { return (Display)getProperty(kPROPERTY_SWT_DISPLAY_DEVICE); }
	public String getTitle () { return (String)getProperty(kPROPERTY_TITLE); }
	public String getURL () { return (String)getProperty(kPROPERTY_LOCATION); }
	/**
	 * The page's CSS zoom; 1.0 when the page sets none.
	 */
	public float getZoom () {
		Object zoom = getBrowser().evaluate("return document.documentElement.style.zoom");
		return zoom instanceof String && !((String)zoom).isEmpty() ? Float.parseFloat((String)zoom) : 1.0f;
	}
	/**
	 * After the base setup, wires shell events and Escape handling to the browser shell and makes
	 * the Browser fill it.
	 */
	protected void initialize() 
	{
		super.initialize();

		// manage the Shell of the browser window
		getBrowserWindow().addShellListener(new SWTShellHandler());
		getBrowserWindow().setLayout(new FillLayout()); 
		getBrowserWindow().addTraverseListener(new SWTTraverseHandler());
		// Bounds set here on the Browser, while the shell uses FillLayout.
		getBrowser().setBounds(5, 75, 600, 400);
	}
	/**
	 * Undoes addPropertyChangeListener: after removing the listener, if neither general nor
	 * property-specific listeners remain, the SWT listener stored for that property is detached
	 * from the Browser. The new-browser property is not among the keys checked here, so its
	 * open-window hook stays attached.
	 */
	public void removePropertyChangeListener (String property, PropertyChangeListener listener) 
	{
		super.removePropertyChangeListener(property, listener);
		if (kPROPERTY_LOCATION == property
				|| kPROPERTY_PROGRESS == property
				|| kPROPERTY_STATUS_TEXT == property
				|| kPROPERTY_TITLE == property)
		{
			PropertyChangeSupport delegate = getProperties().getPropertyChangeSupportDelegate();
			// Listeners registered for all properties count too, because they would still receive
			// changes to this one.
			boolean bListeners = (delegate.getPropertyChangeListeners().length != 0 ||
					delegate.getPropertyChangeListeners(property).length != 0);
			if (!bListeners) {
				// Chooses the handler key that matches the property; the last branch is the title
				// handler, since only four keys reach here.
				Object handler = getProperty(kPROPERTY_LOCATION == property ? kPROPERTY_LOCATION_HANDLER :
					kPROPERTY_PROGRESS == property ? kPROPERTY_PROGRESS_HANDLER :
					kPROPERTY_STATUS_TEXT == property ? kPROPERTY_STATUS_TEXT_HANDLER :
					kPROPERTY_TITLE_HANDLER);
				if (null != handler) {
					if (kPROPERTY_LOCATION == property)
						getBrowser().removeLocationListener((LocationHandler)handler);
					else if (kPROPERTY_PROGRESS == property)
						getBrowser().removeProgressListener((ProgressHandler)handler);
					else if (kPROPERTY_STATUS_TEXT == property)
						getBrowser().removeStatusTextListener((StatusTextHandler)handler);
					else if (kPROPERTY_TITLE == property)
						getBrowser().removeTitleListener((TitleHandler)handler);
				}
			}
		}
	}
	/**
	 * Position is applied before size; each step does its own macOS adjustment.
	 */
	public void setBounds (int x, int y, int width, int height) {
		setLocation(x, y);
		setSize(width, height);
	}
	public void setLocation (Point location) { setLocation(location.x, location.y); }
	/**
	 * On macOS, when the parent window is not full screen, y is moved down 22 pixels: a request
	 * for y=100 places the shell at y=122. Elsewhere, or in full screen, y is used as given. Each
	 * call logs which branch was taken.
	 */
	public void setLocation (int x, int y) 
	{
		boolean bFullScreen = getParentWindow().getFullScreen();
		if (GvProperties.getPlatformIsMacOSX() && !bFullScreen) {
			y = y + 22;
			GvLogger.logInfo(this, "GvWebBrowserSWT.setLocation(): macosx and not fullscreen so moving location down 22 pixels, y=" + y);
		}
		else
			GvLogger.logInfo(this, "GvWebBrowserSWT.setLocation(): not macosx or fullscreen so leaving location unchanged, y=" + y);
		getBrowserWindow().setLocation(x, y);
	}
	public void setLocationEventVetoed (boolean bLocationEventVetoed) { this.bLocationEventVetoed = bLocationEventVetoed; }
	public void setNewBrowserNeeded (GvWebBrowserSWT newBrowserNeeded) { this.newBrowserNeeded = newBrowserNeeded; }
	public void setSize (Dimension size) { setSize(size.width, size.height); }
	/**
	 * Clamps the requested size so the shell never exceeds the parent shell. On macOS, when not
	 * full screen, the usable parent height drops by 22 to match the shift in setLocation.
	 * Example: parent 1024x768 on macOS windowed, request 1200x800, giving min(1200,1024)=1024 by
	 * min(800,746)=746.
	 */
	public void setSize (int width, int height) 
	{
		Point parentSize = GvSWTUtil.swtPointToAWTPoint(getParentWindow().getSize());
		int parentSizeY = parentSize.y;
		boolean bFullScreen = getParentWindow().getFullScreen();
		if (GvProperties.getPlatformIsMacOSX() && !bFullScreen) {
			parentSizeY = parentSizeY - 22;
		}
		width = Math.min(width, parentSize.x);
		height = Math.min(height, parentSizeY);
		getBrowserWindow().setSize(width, height);
	}
	/**
	 * Returns the Browser's result for the navigation request; the location property itself is
	 * updated later by LocationHandler when the change happens.
	 */
	public boolean setURL (String url) 
	{
		return getBrowser().setUrl(url);
	}
	/**
	 * syncExec runs the runnable on the display's UI thread and makes the caller wait until it is
	 * done, so this can be called from other threads.
	 */
	public void setVisible (boolean bVisible) 
	{ 
		getSWTDisplayDevice().syncExec(new SWTSetVisibleRunnable(bVisible));
	}
	/**
	 * The float is written into the script as a quoted string, for example 1.25 gives style.zoom =
	 * '1.25', which getZoom then parses back.
	 */
	public void setZoom (float zoom) 
	{
		getBrowser().execute("document.documentElement.style.zoom = '" + zoom + "'");
	}
	/**
	 * The shell is closed and disposed only while the open flag is set; the base class stop runs
	 * either way.
	 */
	public void stop () 
	{
		if (getBrowserWindowOpen()) {
			getBrowserWindow().close(); 
			getBrowserWindow().dispose(); 
		}
		super.stop();
	}

	/**
	 * Records each committed location change. When a veto was requested, it cancels that one
	 * change and goes back to the previous URL. Otherwise it refreshes the history flags.
	 */
	protected class LocationHandler extends LocationAdapter
	{
		public void changed(LocationEvent event)
		{
			// Read before the property is overwritten, since it is the target used for undoing a
			// vetoed change.
			String previousLocation = getURL();
			setProperty(kPROPERTY_LOCATION, event.location);
			if (getLocationEventVetoed()) {
				// Cleared first so the veto applies to one navigation only.
				setLocationEventVetoed(false);
				event.doit = false;
				getBrowser().stop();
				setURL(previousLocation);
			}
			else {
				setProperty(kPROPERTY_BACK_ENABLED, getBrowser().isBackEnabled());
				setProperty(kPROPERTY_FORWARD_ENABLED, getBrowser().isForwardEnabled());
				// Resetting the timer makes the next progress event start timing a new load from
				// 0.
				loadStarted = 0;
			}
		}
	}
	/**
	 * Publishes the current time to the new-browser property when the page asks for a new window.
	 * Only after that does it read the browser stored through setNewBrowserNeeded, so one stored
	 * in response is the one used. When none is stored, event.browser stays unset.
	 */
	protected class OpenWindowHandler implements OpenWindowListener {
		public void open(WindowEvent event) { 
			setProperty(kPROPERTY_NEW_BROWSER_NEEDED, System.currentTimeMillis());
			GvWebBrowserSWT newBrowserProvided = getNewBrowserNeeded();
			if (null != newBrowserProvided)
				event.browser = newBrowserProvided.getBrowser();
		}
	}
	/**
	 * Turns SWT progress events into an estimated percentage based on elapsed time, not on the
	 * event's own counts, with 100 kept for completion.
	 */
	protected class ProgressHandler implements ProgressListener
	{
		public void changed(ProgressEvent event) 
		{
			// One clock reading is used both to start the timer and to compute the percentage.
			long timeNow = System.currentTimeMillis();
			// 0 marks "no load in progress". Starting at timeNow - 1 keeps the value nonzero and
			// the elapsed time at least 1 ms. A new timing starts the progress again from 0.
			if (0 == loadStarted) {
				loadStarted = timeNow - 1;
				setProperty(kPROPERTY_LOAD_STARTED, loadStarted);
				setProperty(kPROPERTY_PROGRESS, 0);
			}
			// Progress is elapsed milliseconds * 100 / 15000, capped at 99 and never allowed to go
			// down within a timing. For example, 7500 ms gives 50, and 20000 ms gives 99. Only
			// completed() sets 100.
			setProperty(kPROPERTY_PROGRESS, (int)Math.max(getProgress(), Math.min(99, (timeNow - loadStarted) * 100 / 15000))); 
			// progress is estimated from elapsed time and climbs to at most 99%
			// until completed() is called
		}
		/**
		 * Fired when the load finishes.
		 */
		public void completed(ProgressEvent event)
		{ 
			// Every loaded page is zoomed to 1.25 before the progress and completion time are
			// published.
			setZoom(1.25f);
			setProperty(kPROPERTY_PROGRESS, 100); 
			// The completion timestamp is published after progress reaches 100, so a listener on
			// it sees the final progress.
			setProperty(kPROPERTY_LOAD_COMPLETED, System.currentTimeMillis()); 
			loadStarted = 0;	// no load in progress
		}
	}
	/**
	 * Copies each status text event into the status text property.
	 */
	protected class StatusTextHandler implements StatusTextListener {
		public void changed(StatusTextEvent event) { setProperty(kPROPERTY_STATUS_TEXT, event.text); }
	}
	/**
	 * Carries the requested visibility to the UI thread. The shell is opened only on the first
	 * show while the open flag is false. After that, and when hiding, only its visibility changes.
	 */
	protected class SWTSetVisibleRunnable implements Runnable 
	{
		protected boolean bVisible;
		protected SWTSetVisibleRunnable (boolean bVisible) { this.bVisible = bVisible; }
		public void run () {
			if (bVisible && !getBrowserWindowOpen()) {
				getBrowserWindow().open();
				// The flag keeps open() from running again; shellClosed sets it back to false.
				setProperty(kPROPERTY_BROWSER_WINDOW_OPEN, true);
			}
			getBrowserWindow().setVisible(bVisible);
		}
	}
	/**
	 * Mirrors the browser shell's activation and closing into properties. Closing also clears the
	 * open flag, so a later setVisible(true) opens the shell again.
	 */
	protected class SWTShellHandler extends ShellAdapter
	{
		public void shellActivated(ShellEvent evt) {
			GvLogger.logInfo(this, "GvWebBrowserSWT.SWTShellHandler.shellActivated()");
			setProperty(kPROPERTY_BROWSER_WINDOW_ACTIVATED, true);
		}
		public void shellClosed(ShellEvent evt) {
  			GvLogger.logInfo(this, "GvWebBrowserSWT.SWTShellHandler.shellClosed()");
			setProperty(kPROPERTY_BROWSER_WINDOW_CLOSED, true);
			setProperty(kPROPERTY_BROWSER_WINDOW_OPEN, false);
		}
		public void shellDeactivated(ShellEvent evt) {
			GvLogger.logInfo(this, "GvWebBrowserSWT.SWTShellHandler.shellDeactivated()");
			setProperty(kPROPERTY_BROWSER_WINDOW_ACTIVATED, false);
		}
	}
	/**
	 * Blocks the Escape traversal on the browser shell, so that key cannot close the window; all
	 * other traversals pass through unchanged.
	 */
	protected class SWTTraverseHandler implements TraverseListener {
		public void keyTraversed(TraverseEvent evt) {
			GvLogger.logInfo(this, "GvWebBrowserSWT.SWTTraverseHandler.keyTraversed()");
			if (evt.detail == SWT.TRAVERSE_ESCAPE) {
				GvLogger.logInfo(this, "GvWebBrowserSWT.SWTTraverseHandler.keyTraversed(): preventing traverse and resulting browser window close()" +
						"on ESCAPE key");
				evt.doit = false;
			}
		}
	}
	/**
	 * Copies each page title change into the title property.
	 */
	protected class TitleHandler implements TitleListener { 
		public void changed(TitleEvent event) { setProperty(kPROPERTY_TITLE, event.title); }
	}

}
