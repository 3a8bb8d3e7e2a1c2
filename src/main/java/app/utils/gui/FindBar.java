/*
 * A collapsible search bar that drives a FindBarHost. The host counts matches and selects one by
 * zero-based index, while the bar keeps the current index and the count and shows "Match n of m".
 * Opening the bar restores its height hint and runs a fresh search; closing it sets the hint to 0
 * and lays out the parent again so the space disappears. Listener classes on the text field,
 * buttons and close item call handleKey, findNext, findPrevious, resetNeedsRefresh and findMatch.
 * Whenever the term or the case option changes, needsRefresh must be set before findMatch runs, so
 * the count is taken again.
 */
package app.utils.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.gui.theming.ThemeManager;

public class FindBar extends Composite {

	Button caseButton;
	private FindBarHost host;
	private Label matchLabel;
	private Composite buttonRow;
	protected ToolBar toolBar;
	private GridData gridData;
	Text searchText;
	/**
	 * When true, findMatch counts again and restarts at match 0 instead of stepping from
	 * currentMatch.
	 */
	private boolean needsRefresh = true;
	/**
	 * Once matchCount is above 0, currentMatch is kept in the range 0 to matchCount-1.
	 */
	private int currentMatch = 0, matchCount = 0;
	/**
	 * Text field colours captured at creation. applyTheme restores them under the native theme and
	 * falls back to them when a theme colour is missing.
	 */
	private Color defaultBackground;
	private Color defaultForeground;

	public FindBar(final Composite parent, final int style, final FindBarHost host) {
		super(parent, style);
		this.host = host;
		// A height hint of 0 keeps the bar collapsed until setOpen(true, ...) changes it to
		// SWT.DEFAULT.
		gridData = GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.CENTER)
				.hint(-1, 0)
				.create();
		this.setLayoutData(gridData);
		// This value becomes the left extended margin: 0 on Windows and 5 elsewhere, with a top
		// margin of 2.
		int verticalSpacing = Platform.isWindows() ? 0 : 5;
		this.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(3)
				.equalWidth( false)
				.spacing(5, 0)
				.margins(0, 0)
				.extendedMargins(verticalSpacing,0, 2,0)
				.create());
		// Hidden at first; together with the zero height hint, the bar takes no space.
		this.setVisible(false);
		registerMatchColors();
		createControls();
	}

	private void registerMatchColors() {
		// The colours are put into the global JFace registry under fixed keys, so each new FindBar
		// writes the same values again.
		JFaceResources.getColorRegistry().put("match-foreground-color", new RGB(0,0,0));
		JFaceResources.getColorRegistry().put("match-background-color", new RGB(255,243,77));
	}

	private void createControls() {

		final Composite searchRow = new Composite(this, SWT.NONE);
		searchRow.setLayout(WidgetFactory.gridLayout(2));
		// The search row spans two of the bar's three columns, and the button row takes the third.
		searchRow.setLayoutData(
				GridDataFactory.fillDefaults()
						.align(SWT.FILL, SWT.CENTER)
						.span(2, 1)
						.grab(true, false)
						.create());

		searchText = new Text(searchRow, SWT.SEARCH | SWT.ICON_SEARCH);
		searchText.setLayoutData(
				GridDataFactory.fillDefaults()
						.align(SWT.FILL, SWT.CENTER)
						.grab(true, false)
						.create());
		searchText.addKeyListener(new FindKeyListener(this));
		searchText.addModifyListener(new FindTextModifyListener(this));
		searchText.addTraverseListener(new FindTraverseListener(this));
		// Read right after creation, before applyTheme has changed anything.
		defaultBackground = searchText.getBackground();
		defaultForeground = searchText.getForeground();

		this.matchLabel = new Label(searchRow, SWT.NONE);

		this.buttonRow = new Composite(this, SWT.NONE);
		this.buttonRow.setLayout(WidgetFactory.gridLayout(5));
		this.buttonRow.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.create());
		this.toolBar = new ToolBar(buttonRow, SWT.FLAT);

		this.toolBar.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.grab(false, false)
				.create());
		final ToolItem itemUp = new ToolItem(toolBar, SWT.PUSH);
		itemUp.setImage(Icons.getImage("/t3/utils/fc/16x16/arrow_up_shorter_3t.png"));

		itemUp.setToolTipText("Find previous " + WidgetUtils.formatKeystroke(SWT.SHIFT | SWT.MOD1 | 'G'));
		itemUp.addSelectionListener(new FindPreviousListener(this));

		// This empty toolbar fills the second of the button row's five cells. Both arrow items go
		// into toolBar.
		final ToolBar spacerBar = new ToolBar(buttonRow, SWT.FLAT);
		spacerBar.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.grab(false, false)
				.create());

		final ToolItem itemDown = new ToolItem(toolBar, SWT.PUSH);
		itemDown.setImage(Icons.getImage("/t3/utils/fc/16x16/arrow_down_shorter_3t.png"));
		itemDown.setToolTipText("Find next " + WidgetUtils.formatKeystroke(SWT.MOD1 | 'G'));
		itemDown.addSelectionListener(new FindNextListener(this));

		this.caseButton = new Button(buttonRow, SWT.CHECK);
		this.caseButton.setText("Match &Case");
		this.caseButton.setSelection(false);
		this.caseButton.addSelectionListener(new MatchCaseListener(this));

		// This label grabs the spare width, which pushes the close bar to the right end of the
		// row.
		final Label space = new Label(this.buttonRow, SWT.NONE);
		space.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.create());
		final ToolBar closeBar = new ToolBar(buttonRow, SWT.FLAT);
		final ToolItem closeItem = new ToolItem(closeBar, SWT.PUSH);
		closeItem.setImage(Icons.getImage("/t3/utils/fc/16x16/cross_close.png"));
		closeItem.addSelectionListener(new FindCloseListener(this));
	}

	protected void hide() {
		this.setOpen(false, false);
	}

  /**
   * On open, focus and selectAll make typing replace the old term. The reset forces a recount, and
   * SWT.NONE shows match 0 without stepping. findMatch does the relayout on every path.
   */
  public void setOpen(final boolean open, final boolean find) {
		if (open) {
			this.gridData.heightHint = SWT.DEFAULT;

			this.setVisible(true);
			this.searchText.setFocus();
			this.searchText.selectAll();
			this.host.setSearchActive(true);
			resetNeedsRefresh();
			findMatch(getSearchText(), SWT.NONE, caseButton.getSelection());

		} else {
			this.gridData.heightHint = 0;
			this.setVisible(false);
			this.host.setSearchActive(false);
			// Passing true, true makes the parent recompute its layout now that the bar's height
			// hint is 0.
			this.getParent().layout(true, true);
		}
	}

  protected void resetNeedsRefresh() {
  	needsRefresh = true;
  }
  
	// Steps through the matches cyclically in the given direction (SWT.UP / SWT.DOWN)
	protected void findMatch(final String searchTerm, final int dir, final boolean caseSensitive) {
  	 // An empty term clears the label and the no-match state and restores the theme colours,
  	 // without asking the host for a count.
  	 if(searchTerm.isEmpty()) {
  		 matchLabel.setText("");
  		 host.setNoMatchState(false);
			 applyTheme();
  		 this.getParent().layout(true, true);
  		 return;
  	 }

  	 try {
  		 // Redraw stays off while the loop runs; the finally block turns it back on even after an
  		 // early return or an exception from the host.
  		 this.getParent().setRedraw(false);
  		 // The loop repeats only when selectMatch returns false. That forces a recount and a
  		 // restart at match 0.
  		 do {
  			 if(needsRefresh) {
  				 currentMatch = 0;
  				 matchCount = host.countMatches(searchTerm, caseSensitive);
  				 needsRefresh = false;
  			 }
  			 else if(matchCount > 0){
  				 if(SWT.UP == dir) {
  					 // floorMod wraps the index. With 3 matches, going up from 0 gives
  					 // floorMod(-1,3)=2, and going down from 2 gives 0. With SWT.NONE neither
  					 // branch runs and the index stays.
  					 currentMatch = Math.floorMod(currentMatch - 1, matchCount);
  				 }
  				 else if(SWT.DOWN == dir) {
  					 currentMatch = Math.floorMod(currentMatch + 1, matchCount);
  				 }
  			 }
  			 if(matchCount == 0) {
  				 matchLabel.setText("No matches");
  				 host.setNoMatchState(true);
				 searchText.setBackground(Colors.noMatchBackground());
				 // On Windows the text is also forced to black over the no-match background.
				 if ( Platform.isWindows() )
						 searchText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
  				 host.deselect();
  				 this.getParent().layout(true, true);
  				 return;
  			 }
  			 applyTheme();
  			 host.setNoMatchState(false);
  			 // The label is one-based, so index 0 of 5 shows "Match 1 of 5".
  			 matchLabel.setText("Match " + (currentMatch + 1) + " of " + matchCount);
  			 if(!host.selectMatch(currentMatch)) {
  				 needsRefresh = true;
  			 }
  		 }while(needsRefresh);
  		 this.getParent().layout(true, true);
  	 }finally {
  		 this.getParent().setRedraw(true);
  	 }
  }

  private void applyTheme() {
	// Dark mode on Mac uses fixed dark colours, the native theme uses the captured defaults, and
	// any other theme looks up named colours and falls back to the defaults.
	if ( Platform.isMac() && ThemeManager.current.isDark() ) {
		searchText.setBackground( ThemeColors.darkBackground() );
		searchText.setForeground( ThemeColors.darkForeground() );
	} else if ( ThemeManager.current.isNativeTheme() ) {
		searchText.setBackground(defaultBackground);
		searchText.setForeground(defaultForeground);
	} else {
			searchText.setBackground(Theme.getColor("secondaryBackground", defaultBackground));
			searchText.setForeground(Theme.getColor("text", defaultForeground));
	}
  }

	public String getSearchText() {
		return this.searchText.getText();
	}
	public boolean isCaseSensitive() {
		return this.caseButton.getSelection();
	}

	public boolean isBarShown() {
		return this.isVisible();
	}

	/**
	 * True only while the bar is shown and the field holds text.
	 */
	public boolean isSearchActive() {
		return !this.searchText.getText().isEmpty() && this.isBarShown();
	}

	/**
	 * Returns whether the key was consumed; FindKeyListener uses this to cancel the key's default
	 * handling. Modifier masks are compared exactly, so MOD1+ALT+g matches neither the next nor
	 * the previous branch.
	 */
	public boolean handleKey(final int keyCode, final int stateMask) {
		boolean keyHandled = false;

		// This check comes before the visibility test, so MOD1+f both opens the bar and counts as
		// handled.
		if (stateMask == SWT.MOD1 && keyCode == 'f') {
			keyHandled = true;
			this.setOpen(true,  false);
		}

		if (this.isBarShown()) {

			if (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR) {
				keyHandled = true;
				// Return searches downward unless the mask is exactly SHIFT, which searches
				// upward.
				this.findMatch(this.searchText.getText(),
						stateMask != SWT.SHIFT ? SWT.DOWN : SWT.UP,
						this.caseButton.getSelection());
			}else if (keyCode == 'g') {
				if(stateMask == SWT.MOD1) {
					findNext();
					keyHandled = true;
				}
				else if(stateMask == (SWT.SHIFT | SWT.MOD1)) {
					findPrevious();
					keyHandled = true;
				}
			}
		}
		return keyHandled;
	}

	/**
	 * Does not reset needsRefresh, so it steps forward from currentMatch unless a recount is
	 * already pending.
	 */
	public void findNext() {
		findMatch(searchText.getText(), SWT.DOWN, caseButton.getSelection());

	}

	public void findPrevious() {
		findMatch(searchText.getText(), SWT.UP, caseButton.getSelection());
	}
}
