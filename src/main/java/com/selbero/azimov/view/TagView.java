/*
 * A horizontal pill showing a tag's name; a click opens the tags list for that tag's serial. The
 * constructor runs init first, which sets orientation, background, padding, gravity and the click
 * listener. It then stores the tag, inflates the text view and binds the name. bindText needs both
 * the tag and the text view set, so it must come last. addIcon may be called afterwards to put an
 * icon after the text.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Individual tag view
 *
  */
public class TagView extends LinearLayout {

    private Tag tag;
    private TextView textView;

    public TagView(Tag tag, Nav nav, ViewGroup root) {
        // Built on the application context; root is used only for inflating the text view.
        super(Controller.getAppContext());
        init();

        // The click listener registered in init reads tag only when clicked, so assigning it after
        // init works.
        this.tag = tag;

        createTextView(root);
        bindText();
    }

    public void init(){

        setOrientation(LinearLayout.HORIZONTAL);

        configure();

        setClickListener();
    }

    // create the text view
    protected void createTextView(ViewGroup root) {

        LayoutInflater inflater = LayoutInflater.from(Controller.getAppContext());

        // Passing root with attachToRoot false gives layout params suited to root without adding
        // the view to it.
        textView = (TextView) inflater.inflate(R.layout.tag_text_view, root, false);

        // limits
        textView.setMaxEms(8);
        // Long names are limited to eight ems on one line and cut off with an ellipsis at the end.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(Controller.getAppContext(), R.color.tag_text));

        addView(textView);
    }

    // add icon
    public void addIcon(){

        // Added after the text view with a 5dp left margin, so it sits to the right; each call
        // adds another icon.
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.tag_icon);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(Util.dpToPx(5), 0, 0, 0);

        addView(imageView, params);
    }

    protected void openTagsList(){

        // create nav
        Nav nav = new Nav("/tags_list");
        // The new navigation target carries this tag's serial.
        nav.setSerial(tag.getSerial());

        ReplaceInfoUtil.openNav(nav);
    }


    protected void setClickListener() {

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagsList();
            }
        });
    }

    // bind tag name
    protected void bindText(){
        String text = getTagText();
        textView.setText(text);
    }

    // configure view
    protected void configure() {
        setBackgroundResource(R.drawable.tag_background);

        int padding = Util.dpToPx(4);
        setPadding(padding, padding, padding, padding);

        setGravity(Gravity.CENTER);
    }

    // get text shown for the tag
    protected String getTagText() {

        String tagName = tag.getName();

        // final string
        String text = tagName;

        return text;
    }

}
