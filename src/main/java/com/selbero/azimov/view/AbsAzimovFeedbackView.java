/*
 * Base layout for one feedback question that shows an optional title and decides, from other
 * questions' answers, whether it is enabled and required. bind stores the question and answer,
 * parses enable and require rule arrays for child questions, then builds the title. Each view is
 * also a change listener: onFeedbackChanged re-evaluates the rules and adds or drops the title's
 * trailing asterisk.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsAzimovFeedbackView extends LinearLayout implements IFeedbackView, IFeedbackView.FeedbackChangeListener {

  protected FeedbackQuestionObj question;
  protected FeedbackAnswer answer;
  private View container;
  private TextView titleView;
  /**
   * Held weakly, so a listener registered here must be kept alive elsewhere or it is silently
   * dropped.
   */
  private List<WeakReference<FeedbackChangeListener>> changeListeners = new ArrayList<>();
  protected boolean required = false;

  private JSONArray enableRules;
  private JSONArray requireRules;


  private void updateEnabled(JSONArray answers) {
    boolean enabled = false;

    // Starts disabled and stops at the first matching rule. A rule of * (bare or quoted) enables
    // the view; otherwise JSONUtil.containsString checks the rule against the answers. Empty rule
    // strings are ignored, and an empty rule array leaves the view disabled.
    for (int i = 0; !enabled && i < enableRules.length(); i++) {
      String ruleValue = enableRules.optString(i);

      if (!TextUtils.isEmpty(ruleValue)) {
        enabled = ruleValue.equals("*") || ruleValue.equals("\"*\"") || JSONUtil.containsString(ruleValue, answers);
      }
    }

    this.setEnabled(enabled);
  }

  private void updateRequired(JSONArray answers) {
    // Starts from the question's own flag; when that is already true the rules are not consulted,
    // and a null requireRules leaves it unchanged.
    boolean required = question.isRequired();

    for (int i = 0; !required && requireRules != null && i < requireRules.length(); i++) {
      String ruleValue = requireRules.optString(i);

      if (!TextUtils.isEmpty(ruleValue)) {
        required = ruleValue.equals("*") || ruleValue.equals("\"*\"") || JSONUtil.containsString(ruleValue, answers);
      }
    }

    if (titleView != null) {
      String title = question.getTitle();
      // The asterisk goes only on a non-empty title, e.g. "Age" becomes "Age *".
      if (required && !TextUtils.isEmpty(title)) {
        title += " *";
      }

      titleView.setText(title);
    }


    this.required = required;
  }

  @Override
  public void setErrorState(boolean error) {
    if (this.titleView != null) {
      if (error) {
        this.titleView.setTextColor(Theme.getCachedColor(getContext(), "feedback_error_color", true));
      } else {
        // Back to the layout's dark title colour (the section is light).
        this.titleView.setTextColor(Theme.getColor(getContext(), R.color.row_title_textColor));
      }
    }
  }

  @Override
  public void onFeedbackChanged(boolean initialLoad, JSONArray answers) {
    setErrorState(false);
    updateEnabled(answers);
    updateRequired(answers);
  }

  @Override
  public void addChangeListener(FeedbackChangeListener listener) {
    // Skips a listener already registered, compared with equals against each live referent;
    // cleared references never match.
    for (int i = 0; i < this.changeListeners.size(); i++) {
      if (listener.equals(this.changeListeners.get(i).get())) {
        return;
      }
    }
    this.changeListeners.add(new WeakReference<>(listener));

    // A new listener immediately receives the current answers, with initialLoad false, instead of
    // waiting for the next change.
    if (answer != null) {
      listener.onFeedbackChanged(false, answer.getAnswers());
    }

  }

  @Override
  public boolean isAnswerValid() {
    // True only when the view is both required and enabled.
    return this.required && this.isEnabled();
  }

  public FeedbackQuestionObj getQuestion() {
    return this.question;
  }

  @Override
  public FeedbackChangeListener getFeedbackChangeListener() {
    return this;
  }


  protected void initView() {
    String titleText = this.question.getTitle();
    if (!TextUtils.isEmpty(titleText)) {
      // Without a title no header is inflated and titleView stays null; the methods that touch the
      // title then skip it.
      this.container = View.inflate(getContext(), R.layout.X, null);
      this.titleView = this.container.findViewById(R.id.q1);
      if (required) {
        titleText += " *";
      }
      titleView.setText(titleText);
      addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
  }

  public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray loadedAnswers) {
    this.question = question;
    this.answer = answer;
    // Set before initView so the first title already carries the asterisk.
    this.required = this.question.isRequired();
    JSONObject fullJson = this.question.getOptionsJson();
    int parentSerial = this.question.getParentSerial();

    // Rules are read only when options JSON exists and the parent serial is above 0. A missing key
    // or malformed array throws JSONException and hides the whole view; if only "require" fails,
    // enableRules is already set.
    if (fullJson != null && parentSerial > 0) {
      try {
        enableRules = new JSONArray(fullJson.getString("enable"));
        requireRules = new JSONArray(fullJson.getString("require"));
      } catch (JSONException ex) {
        this.setVisibility(GONE);
      }
    }

    initView();
  }


  protected void init() {
    this.setOrientation(VERTICAL);
    this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }


  public void notifyListeners(boolean initial, JSONArray answers) {
    for (int i = 0; i < this.changeListeners.size(); i++) {
      FeedbackChangeListener listener = this.changeListeners.get(i).get();
      // Listeners already garbage-collected are skipped but stay in the list.
      if (listener != null && listener != this) { // Don't call enable/require on itself.
        listener.onFeedbackChanged(initial, answers);
      }
    }
  }

  public AbsAzimovFeedbackView(Context context) {
    super(context);
    init();
  }


  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (this.titleView != null) {
      this.titleView.setEnabled(enabled);
    }
  }
}
