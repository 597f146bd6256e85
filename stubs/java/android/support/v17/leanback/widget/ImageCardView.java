// Stand-in for leanback-v17 (23.x-24.x API): a card with a main image over an info area (title, content, badge); see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The info area and its texts carry the app's ids info_field, title_text and content_text. */
public class ImageCardView extends BaseCardView {

    private final ImageView mImageView;
    private final LinearLayout mInfoArea;
    private final TextView mTitleView;
    private final TextView mContentView;
    private final ImageView mBadgeImage;

    public ImageCardView(Context context) {
        super(context);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        addView(card);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(mImageView);
        mInfoArea = new LinearLayout(context);
        mInfoArea.setOrientation(LinearLayout.VERTICAL);
        Presenter.setIdByName(mInfoArea, "info_field");
        card.addView(mInfoArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleView = addText("title_text");
        mContentView = addText("content_text");
        mBadgeImage = new ImageView(context);
        mBadgeImage.setVisibility(View.GONE);
        mInfoArea.addView(mBadgeImage);
        setCardType(CARD_TYPE_INFO_UNDER);
    }

    private TextView addText(String idName) {
        TextView text = new TextView(getContext());
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        Presenter.setIdByName(text, idName);
        mInfoArea.addView(text);
        return text;
    }

    /** A main-only card hides the info area. */
    @Override
    public void setCardType(int type) {
        super.setCardType(type);
        mInfoArea.setVisibility(type == CARD_TYPE_MAIN_ONLY ? View.GONE : View.VISIBLE);
    }

    public final ImageView getMainImageView() {
        return mImageView;
    }

    public void setMainImage(Drawable drawable) {
        // A null image leaves the view shown and nothing fades in, whereas leanback hides the
        // image view on null and fades a new image in.
        mImageView.setImageDrawable(drawable);
    }

    /** Sizes the image in pixels; the info area takes the same width. */
    public void setMainImageDimensions(int width, int height) {
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        mInfoArea.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
    }

    public void setContentText(CharSequence text) {
        mContentView.setText(text);
    }

    public void setBadgeImage(Drawable drawable) {
        mBadgeImage.setImageDrawable(drawable);
        mBadgeImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }
}
