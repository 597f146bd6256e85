// Stand-in for leanback-v17 (23.x-24.x API): one choice of a guided step (title as label1, description as label2); see README.
package android.support.v17.leanback.widget;

public class GuidedAction extends Action {

    /**
     * The flag is stored only, and there is no isEditable getter as leanback has.
     */
    private final boolean mEditable;

    GuidedAction(long id, CharSequence title, CharSequence description, boolean editable) {
        super(id, title, description);
        mEditable = editable;
    }

    public CharSequence getTitle() {
        return getLabel1();
    }

    public CharSequence getDescription() {
        return getLabel2();
    }

    public static class Builder {
        private long mId = NO_ID;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private boolean mEditable;

        public Builder id(long id) {
            mId = id;
            return this;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder description(CharSequence description) {
            mDescription = description;
            return this;
        }

        public Builder editable(boolean editable) {
            mEditable = editable;
            return this;
        }

        public GuidedAction build() {
            return new GuidedAction(mId, mTitle, mDescription, mEditable);
        }
    }
}
