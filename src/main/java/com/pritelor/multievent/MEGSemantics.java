/*
 * Supplies the user-visible labels of the multi-event feature by resolving string resources
 * through the held Context. Each getter looks its string up again on every call, so the result
 * follows the context's current configuration, such as its locale. DefaultEventGroupFactory takes
 * the titles of its date sections from the twentieth to twenty-third labels, so changing those
 * strings renames those sections.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.selbero.azimov.R;

public class MEGSemantics {

    /**
     * Context for resource lookups, supplied by the component and kept for this object's life.
     */
    private final Context context;

    public MEGSemantics(Context context) {
        this.context = context;
    }

    public String getLabelOne() {
        return this.context.getString(R.string.z);
    }

    public String getLabelTwo() {
        return this.context.getString(R.string.A);
    }

    public String getLabelThree() {
        return this.context.getString(R.string.B);
    }

    public String getLabelFour() {
        return this.context.getString(R.string.C);
    }

    public String getLabelFive() {
        return this.context.getString(R.string.D);
    }

    public String getLabelSix() {
        return this.context.getString(R.string.E);
    }

    public String getLabelSeven() {
        return this.context.getString(R.string.F);
    }

    public String getLabelEight() {
        return this.context.getString(R.string.G);
    }

    public String getLabelNine() {
        return this.context.getString(R.string.H);
    }

    public String getLabelTen() {
        return this.context.getString(R.string.M);
    }

    /**
     * Marked deprecated, yet still resolves its string like the other getters.
     */
    @Deprecated
    public String getLabelEleven() {
        return this.context.getString(R.string.N);
    }

    public String getLabelTwelve() {
        return this.context.getString(R.string.K);
    }

    public String getLabelThirteen() {
        return this.context.getString(R.string.L);
    }

    public String getLabelFourteen() {
        return this.context.getString(R.string.I);
    }

    public String getLabelFifteen() {
        return this.context.getString(R.string.J);
    }

    public String getLabelSixteen() {
        return this.context.getString(R.string.O);
    }

    public String getLabelSeventeen() {
        return this.context.getString(R.string.P);
    }

    public String getLabelEighteen() {
        return this.context.getString(R.string.Q);
    }

    public String getLabelNineteen() {
        return this.context.getString(R.string.R);
    }

    /**
     * Title of the date section holding non-featured events whose dates overlap today, as used by
     * DefaultEventGroupFactory.
     */
    public String getLabelTwenty() {
        return this.context.getString(R.string.S);
    }

    /**
     * Title of the date section holding events flagged featured, which DefaultEventGroupFactory
     * emits first.
     */
    public String getLabelTwentyOne() {
        return this.context.getString(R.string.T);
    }

    /**
     * Title of the date section for events that ended before today, emitted last.
     */
    public String getLabelTwentyTwo() {
        return this.context.getString(R.string.U);
    }

    /**
     * Title of the date section for events starting after today.
     */
    public String getLabelTwentyThree() {
        return this.context.getString(R.string.V);
    }
}
