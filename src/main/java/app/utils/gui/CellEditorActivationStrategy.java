/*
 * Decides when a JFace column viewer opens a cell editor: the viewer's editor support asks
 * isEditorActivationEvent about each candidate event, and the flags and key set filled in by the
 * constructors choose which events pass. Each shorter constructor fills in defaults and delegates
 * to the four-argument one, which stores the flags and copies the key codes. Apart from double
 * clicks with mouse activation on, an event can activate the editor only while exactly one element
 * is selected.
 */
package app.utils.gui;

import com.google.common.primitives.Ints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

public class CellEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

	protected boolean activateOnMouse= true;
	protected boolean activateOnTraverse= true;
	protected boolean activateOnProgrammatic= true;
	/**
	 * Raw set of boxed Integer key codes. The int keyCode is autoboxed at lookup, so codes match
	 * by value, and duplicate keys collapse into one entry.
	 */
	protected Set activationKeys= new HashSet();

	/**
	 * Activates on F2 and Return by default.
	 */
	public CellEditorActivationStrategy(ColumnViewer viewer) {
		this(viewer, SWT.F2, SWT.CR);
	}

	/**
	 * Mouse and direct-input activation are switched on, and the next constructor also turns
	 * traversal on.
	 */
	public CellEditorActivationStrategy(ColumnViewer viewer, int... keys){
		this(viewer, true, true, keys);
	}

	public CellEditorActivationStrategy(ColumnViewer viewer, boolean allowMouse, boolean allowDirectInput, int... keys){
		this(viewer, allowMouse, allowDirectInput, true, keys);
	}

	public CellEditorActivationStrategy(ColumnViewer viewer, boolean allowMouse, boolean allowDirectInput, boolean allowTraversalViaKey, int... keys) {
		super(viewer);
		this.activateOnMouse= allowMouse;
		this.activateOnProgrammatic = allowDirectInput;
		this.activateOnTraverse= allowTraversalViaKey;
		// Ints.asList wraps the varargs array. An empty array leaves the set empty, so no
		// KEY_PRESSED event activates the editor.
		Ints.asList(keys).forEach( activationKeys::add );
	}

	/**
	 * Example with the one-argument constructor: F2 pressed while one row is selected returns
	 * true, but the same key with two rows selected returns false. Event type 4 counts only when
	 * activateOnTraverse is set, and type 5 only when activateOnProgrammatic is set.
	 */
	@SuppressWarnings("unchecked")
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {

		// A double click with mouse activation enabled needs no selection check. For a MouseEvent,
		// button 3 is rejected.
		if( this.activateOnMouse
				&& event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
				) {
			// right mouse button never activates the editor
			if(event.sourceEvent instanceof MouseEvent) {
				return ((MouseEvent) event.sourceEvent).button != 3;
			}
			// A double click whose source event is not a MouseEvent passes without any selection
			// check.
			return true;
		}

		/* only one selected */
		return (( IStructuredSelection)getViewer().getSelection()).size() == 1
				&& (   this.activateOnTraverse &&   event.eventType == 4
				/* activation keys only */
				    || event.eventType==ColumnViewerEditorActivationEvent.KEY_PRESSED && this.activationKeys.contains( event.keyCode )
				    || (this.activateOnProgrammatic && event.eventType==5) );


	}
}
