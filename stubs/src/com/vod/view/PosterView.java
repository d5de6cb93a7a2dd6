package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.request.result.ContentList;
import com.request.result.RecommendList;
import com.tordemex.adamantium.ui.PanelExploreImages;
import com.vod.R;

import java.util.List;

/* Stand-in for the host app's poster view: holds its RecommendList in d and shows it in mImgPoster. */
public class PosterView extends FrameLayout {
    public RecommendList d;

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView image = new ImageView(context);
        image.setId(R.id.mImgPoster);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecommendList getRcmbData() { return d; }

    public void setRcmbData(RecommendList data) {
        d = data;
        setVisibility(VISIBLE);
        PanelExploreImages.clear(this);
        PanelExploreImages.bind(this);
    }

    public ContentList getContentList() {
        List<Object> items = d == null ? null : d.contentList;
        Object first = items == null || items.isEmpty() ? null : items.get(0);
        return first instanceof ContentList ? (ContentList) first : null;
    }

    public void hide() { setVisibility(GONE); }
}
