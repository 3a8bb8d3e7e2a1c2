/*
 * Saved-state descriptor for view tabs. It reports kind 1 and type "ViewTab", and it rebuilds a
 * ViewTab from itself and the given parameters through ViewTab's state constructor.
 */
package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.StatefulTab;
import t3.utils.state.TabDescriptor;
import t3.utils.state.TabParameters;

public class ViewTabDescriptor extends TabDescriptor {

	public ViewTabDescriptor() {
		super();
	}

	public ViewTabDescriptor(final Map d) {
		super(d);
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getType() {
		return "ViewTab";
	}


	public ViewTab createView(final TabParameters params) {
        return new ViewTab(this, params);
    }

	@Override
	public StatefulTab createTab(final TabParameters params) {
		return this.createView(params);
	}



}
