/*
 * A small popup shell placed near a point over a source control, holding a label and an optional
 * Refresh link. Mouse-exit listeners on the shell and the label close it when the pointer moves to
 * anything other than the source control or the popup's own parts, and a mouse down on the label
 * also closes it. Closing disposes the shell and then runs onClose. The link's selection,
 * mouse-down and focus listeners all call triggerAction, whose debounce keeps one click from
 * running onAction several times.
 */
package app.utils.gui;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;

public class HoverPopup {
	Shell shell;
	Label label;
	Link refreshLink;
	/**
	 * Keeps the unshifted location; the constructor then moves the caller's Point right by 10
	 * scaled pixels for the initial shell.
	 */
	private Point position = new Point(0, 0);
	private Runnable onAction;
	private Runnable onClose;
	private long lastActionTime = 0;
	/**
	 * A trigger that comes within 500 ms of the last accepted one is dropped.
	 */
	private static final long DEBOUNCE_MS = 500;

	public HoverPopup(Point location, Shell parent, Control sourceControl, Runnable onAction, Runnable onClose, boolean showRefresh) {
		this.position.x = location.x;
		this.position.y = location.y;
		this.onAction = onAction;
		this.onClose = onClose;
		location.x += WidgetUtils.scale( 10);
		this.shell = WidgetFactory.createPopupShell(parent, "", 150, 50,  false, location,  false);
		this.shell.addMouseTrackListener(new PopupMouseExitListener(this, sourceControl));

		this.label = WidgetFactory.createLabel(shell);
		this.label.addMouseListener(new PopupMouseDownListener(this));
		this.label.addMouseTrackListener(new LinkMouseExitListener(this, sourceControl));

		if(showRefresh) {
			this.refreshLink = new Link(this.shell, SWT.RIGHT);
			this.refreshLink.setText("<a>Refresh</a>");
			this.refreshLink.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			this.refreshLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.FILL).span(1, 1).grab(false, false).create());
			this.refreshLink.addSelectionListener(new RefreshLinkSelectionListener(this));
			this.refreshLink.addMouseListener(new RefreshLinkMouseListener(this));
			this.refreshLink.addFocusListener(new RefreshLinkFocusListener(this));
		}
	}

	public void setText(String text) {
		// Returns silently once the popup has been disposed.
		if(WidgetUtils.isDisposed(this.label)) {
			return;
		}
		
		this.label.setText(text);
		this.shell.layout(true, true);
		// On Linux a second pack is queued to run after pending events, with a disposal check
		// because the popup may close in between.
		if ( Platform.isLinux() ) 
				this.shell.getDisplay().asyncExec( () -> {
					if ( !this.shell.isDisposed() )
							this.shell.pack();
				});

		this.shell.pack();
		// Repositions the popup relative to the stored location once its size is known
		WidgetFactory.placeShell(this.shell, position,  WidgetUtils.scale( 10),  WidgetUtils.scale( 10));
	}
	
	public void setVisible(boolean visible) {
		this.shell.setVisible(visible);
	}

	public void dispose() {
		if(!WidgetUtils.isDisposed(this.shell)) {
			this.shell.dispose();
		}
	}
	
	public boolean isDisposed() {
		return WidgetUtils.isDisposed( this.shell);
	}

	public boolean isCursorOverPopup() {
		Control cursorControl = Display.getCurrent().getCursorControl();
		return cursorControl == this.shell || cursorControl == this.label || cursorControl == this.refreshLink && cursorControl != null;
	}

	/**
	 * The shell is disposed before onClose runs; onClose is skipped when it is null.
	 */
	public void close() {
		dispose();
		if(onClose != null) {
			onClose.run();
		}
	}

	final void triggerAction() {
		Date now = new Date();
		// Example: accepted at t=1000 and triggered again at t=1200 gives 200 <= 500, so the
		// second call is ignored. lastActionTime moves only on accepted calls, and since it starts
		// at 0 the first call passes.
		if(now.getTime() - lastActionTime <= DEBOUNCE_MS) {
			return;
		}
		lastActionTime = now.getTime();
		if(onAction != null) {
			onAction.run();
		}
	}
}
