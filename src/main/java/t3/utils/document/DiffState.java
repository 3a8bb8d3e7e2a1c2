/*
 * Holds the diff state of a field and the shared SWT colour used to draw each state. The ten
 * constants fall into four families: identical, source-only, target-only and differing. Each of
 * the last three families has a plain form, a source-side form and a target-side form. Call
 * initColours once a Display exists: it builds three colours from the theme shading and gives one
 * to each non-IDENTICAL constant. Until then, getSyncColour returns null. Call dispose when
 * drawing is finished; the constants still hold the disposed colours afterwards. getOtherSideType
 * maps a sided state to its opposite side, and the three static sets group states for membership
 * tests.
 */
package t3.utils.document;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform;
import t3.utils.gui.theming.ThemeManager;

/**
 * Flag indicating the diff state of a field.
 *
 */
public enum DiffState
{
    IDENTICAL,
    SOURCE_ONLY,
    SOURCE_ONLY_SOURCE_SIDE,
    SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY,
    TARGET_ONLY_SOURCE_SIDE,
    TARGET_ONLY_TARGET_SIDE,
    DIFFERING,
    DIFFERING_SOURCE_SIDE,
    DIFFERING_TARGET_SIDE
    ;

    /**
     * Per-constant colour set only through setSyncColour. IDENTICAL is never given one by
     * initColours, so its value stays null.
     */
    private Color syncColour;

    public Color getSyncColour()
    {
        return syncColour;
    }

    /**
     * Shared colours created by initColours and released by dispose. Several constants point at
     * each one, so disposing one affects every state that uses it.
     */
    public static Color differingColour = null;
    public static Color sourceOnlyColour = null;
    public static Color targetOnlyColour = null;
    /**
     * Holds only the four sided source-only and target-only states. The plain SOURCE_ONLY and
     * TARGET_ONLY are not included.
     */
    public static final Set ONE_SIDE_ONLY = EnumSet.of(SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE,
                                                       TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE);

    /**
     * Holds the two one-sided states whose family names the opposite side to their side suffix.
     */
    public static final Set ONE_SIDE_OTHER_SIDE_ONLY = EnumSet.of(SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE);

    /**
     * Holds IDENTICAL plus all three differing states, both plain and sided.
     */
    public static final Set IDENTICAL_OR_DIFFERING = EnumSet.of(IDENTICAL, DIFFERING, DIFFERING_SOURCE_SIDE,
                                                                DIFFERING_TARGET_SIDE);

    /**
     * The null checks let this run safely before initColours has ever been called.
     */
    public static void dispose()
    {
        if (differingColour != null)
        {
            differingColour.dispose();
        }
        if (sourceOnlyColour != null)
        {
            sourceOnlyColour.dispose();
        }
        if (targetOnlyColour != null)
        {
            targetOnlyColour.dispose();
        }
    }

    public void setSyncColour(Color a_color)
    {
        syncColour = a_color;
    }

    /**
     * Each RGB component is a base of 255 or 230, minus the shading, plus any dark-theme boost.
     * The result must stay within 0..255, because the SWT Color constructor rejects values outside
     * that range.
     */
    public static void initColours(Display a_display)
    {
        int colourShading = ThemeManager.INSTANCE.getColourShading();

        // Brighten up more if Linux and a dark theme is selected.
        if (Platform.isLinux() && ThemeManager.INSTANCE.isDarkTheme())
        {
            // This raises the amount subtracted from each component. For example, a shading of 20
            // becomes 83.
            colourShading += 63;
        }

        // Extra boost for a dark theme on Linux
        int darkThemeColourBoost = Platform.isLinux() && ThemeManager.INSTANCE.isDarkTheme() ? 15 : 0;

        // Red and green get twice the boost, blue gets none. Worked example: with shading 20 and
        // no boost the colour is (235,235,210). On Linux with a dark theme, shading becomes 83 and
        // the boost is 15, giving (202,202,147).
        differingColour = new Color(a_display,
                                    255-colourShading + (darkThemeColourBoost*2),
                                    255-colourShading + (darkThemeColourBoost*2),
                                    230-colourShading);
        sourceOnlyColour = new Color(a_display,
                                     230-colourShading,
                                     255-colourShading + (darkThemeColourBoost),
                                     230-colourShading);
        targetOnlyColour = new Color(a_display,
                                     255-colourShading + (darkThemeColourBoost),
                                     230-colourShading,
                                     230-colourShading);

        // Source-only states get the green-leaning colour and target-only states the red-leaning
        // one. With the Linux dark theme example these are (147,187,147) and (187,147,147).
        SOURCE_ONLY.setSyncColour(sourceOnlyColour);
        SOURCE_ONLY_SOURCE_SIDE.setSyncColour(sourceOnlyColour);
        SOURCE_ONLY_TARGET_SIDE.setSyncColour(sourceOnlyColour);
        TARGET_ONLY.setSyncColour(targetOnlyColour);
        TARGET_ONLY_SOURCE_SIDE.setSyncColour(targetOnlyColour);
        TARGET_ONLY_TARGET_SIDE.setSyncColour(targetOnlyColour);
        DIFFERING.setSyncColour(differingColour);
        DIFFERING_SOURCE_SIDE.setSyncColour(differingColour);
        DIFFERING_TARGET_SIDE.setSyncColour(differingColour);
    }


    /**
     * @return DiffState enum value of the same diff status matching the type that has a different side.
     */
    public DiffState getOtherSideType()
    {
        // Starts with this constant so that IDENTICAL and the three plain states, which have no
        // case below, map to themselves.
        DiffState retval = this;

        switch (this)
        {
            case SOURCE_ONLY_SOURCE_SIDE:
                retval = SOURCE_ONLY_TARGET_SIDE;
                break;
            case SOURCE_ONLY_TARGET_SIDE:
                retval = SOURCE_ONLY_SOURCE_SIDE;
                break;
            case TARGET_ONLY_SOURCE_SIDE:
                retval = TARGET_ONLY_TARGET_SIDE;
                break;
            case TARGET_ONLY_TARGET_SIDE:
                retval = TARGET_ONLY_SOURCE_SIDE;
                break;
            case DIFFERING_SOURCE_SIDE:
                retval = DIFFERING_TARGET_SIDE;
                break;
            case DIFFERING_TARGET_SIDE:
                retval = DIFFERING_SOURCE_SIDE;
                break;
        }

        return retval;
    }
}
