/*
 * Renders live-poll rows from a cursor, either as a collapsed summary or, when expanded, as an
 * interactive vote or a results chart. bindView builds a SessionLivePolls from the row and fills
 * in the question and a subtitle. In expanded mode it then takes one of two paths:
 * bindVotingOptions lists choice buttons with a submit button, and bindResultsChart draws
 * per-group percentage bars and lists the options disabled. submitVote collects the checked option
 * positions and hands them to OnPollSubmitted. The expanded flag is read on every bind, so
 * setExpanded only affects rows bound afterwards.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.config.CONFIG;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PollAdapter extends RowAdapter {
	/**
	 * Callback for a vote: index receives the poll id, and answers receives the zero-based
	 * positions of the checked options.
	 */
	public interface OnPollSubmitted {
		void onPollSubmitted(int index, List<Integer> answers);
	}
	private final OnPollSubmitted listener;
	private boolean expanded;

	public PollAdapter(Context context, boolean expanded, OnPollSubmitted listener) {
		// The base adapter is given neither a cursor nor a row click listener here.
		super(context, null, null);
		this.listener = listener;
		this.expanded = expanded;
	}

	/**
	 * Appends one option to the group: a checkbox for multi-answer polls and a radio button
	 * otherwise. The first option is preceded by a divider and every option is followed by one, so
	 * two options give divider, option, divider, option, divider; submitVote must skip these
	 * dividers.
	 */
	private CompoundButton addOptionView(@NonNull Context context, SessionLivePolls poll,
			RadioGroup group, @NonNull List<String> options, int index) {
		CompoundButton option;
		if (poll.isMulti()) {
			option = new AzimovCheckBox(context);
		} else {
			option = new AzimovRadioButton(context);
		}
		int ver_padding = Util.dpToPx(8);
		option.setPadding(0, ver_padding, 0, ver_padding);
		option.setText(options.get(index));

		//noinspection deprecation
		Theme.GetColor resolver = Theme.GetColor.create(context);
		// The text colour is set only when the c1 resource resolves; otherwise the button keeps
		// its default colour.
		resolver.setResource(R.color.c1);
		Integer color = resolver.resolve();
		if (color != null) {
			option.setTextColor(color);
		}

		if (index == 0) {
			group.addView(ViewUtil.createDefaultDivider(context, false));
		}
		group.addView(option);
		group.addView(ViewUtil.createDefaultDivider(context, false));
		return option;
	}

	private void submitVote(
			RadioGroup options, SessionLivePolls poll, Button submit, TextView voted, View view) {
		// With no options group, selected stays empty and nothing is submitted.
		List<Integer> selected = new ArrayList<>();
		if (options != null) {
			selected = new ArrayList<>(options.getChildCount());
			// i walks every child while j counts only buttons, so dividers don't shift answer
			// numbers. Example: with divider, A, divider, B, divider and B checked, j is 1 when B
			// is found.
			for (int i = 0, j = 0; i < options.getChildCount(); ++i) {
				View child = options.getChildAt(i);
				if (child instanceof CompoundButton) {
					if (((CompoundButton) child).isChecked()) {
						selected.add(j);
						// A single-choice poll stops at the first checked button, so it submits at
						// most one answer.
						if (!poll.isMulti()) {
							break;
						}
					}
					++j;
				}
			}
		}
		// Nothing checked means nothing happens. Otherwise the submit button is hidden and the
		// voted message is shown before the listener is called.
		if (!selected.isEmpty()) {
			submit.setVisibility(View.GONE);
			if (voted != null) {
				voted.setVisibility(View.VISIBLE);
			}
			listener.onPollSubmitted(poll.getPollId(), selected);
		}
	}

	/**
	 * The formatter takes the closing time as its reference, a DAYS limit and a fixed US-locale
	 * pattern, and formats the current time against that reference. The status string, chosen by
	 * whether the poll is closed, takes the result as its argument.
	 */
	public String getDateText(final SessionLivePolls poll) {
		// Build the custom date formatter for poll status text.
		RelativeDateFormatter.Builder builder = new RelativeDateFormatter.Builder();
		builder.setDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US));
		builder.setLimit(RelativeDateFormatter.DateInterval.DAYS);
		builder.setReferenceTime(poll.getTimeClose().getTime());

		RelativeDateFormatter formatter = builder.build();
		int status = poll.isClosed() ? R.string.T8 : R.string.U8;
		String date = formatter.format(System.currentTimeMillis());
		return context.getString(status, date);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		List<String> groupFields = new ArrayList<>(1);
		groupFields.add("header");
		updateSectionHeaderWithFallback(context, view, cursor, groupFields, null, null);

		SessionLivePolls poll = new SessionLivePolls(cursor);
		setRowData(view, poll.getPollId());

		ViewHolder holder = getViewHolder(view);

		// Content
		TextView question = (TextView) holder.getView(R.id.N6);
		if (question != null) {
			question.setText(poll.getQuestion());

			// Collapsed rows cap the question at three lines, while expanded rows show it in full.
			if (!expanded) {
				question.setMaxLines(3);
			} else {
				question.setMaxLines(Integer.MAX_VALUE);
			}
		}

		// Secondary details
		TextView subtitle = (TextView) holder.getView(R.id.i6);
		if (subtitle != null) {
			// Group and number of users
			String subtitleString = "";
			Integer group = poll.getGroupPosition();
			if (group != null) {
				subtitleString = context.getString(R.string.W8, String.valueOf(group));
				subtitleString += " – ";
			}
			int userCount = poll.getNumUsers();
			if (CONFIG.isPollShowVotesCount()) {
				String usersCount = context.getResources()
						.getQuantityString(R.plurals.q, userCount, userCount);
				subtitleString += usersCount + " – ";
			}

			// Status text
			subtitleString += getDateText(poll);
			subtitle.setText(subtitleString);

			Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
			builder.setResource(poll.isAnswersSent() ? R.drawable.s0 : R.drawable.r0);
			Drawable statusIcon = builder.build();
			subtitle.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);
			subtitle.setCompoundDrawablePadding(Util.dpToPx(5));
		}

		View chevron = holder.getView(R.id.F0);
		View container = holder.getView(R.id.e0);

		if (expanded) {
			// Voting options
			boolean showResults = (poll.isAnswersSent() || poll.isClosed());
			if (showResults) {
				bindResultsChart(context, poll, holder);
			} else {
				bindVotingOptions(context, poll, holder);
			}

			// Remove chevron and disable container clicks
			ViewUtil.setVisibilityIfNotNull(chevron, View.GONE);
			if (container != null) {
				container.setClickable(false);
			}
		} else {
			// Add in the chevron and make the container clickable
			ViewUtil.setVisibilityIfNotNull(chevron, View.VISIBLE);
			if (container != null) {
				container.setClickable(true);
			}

			// Hide all of the voting UI
			ViewUtil.setVisibilityIfNotNull(holder.getView(R.id.W), View.GONE);
			ViewUtil.setVisibilityIfNotNull(holder.getView(R.id.G4), View.GONE);
			ViewUtil.setVisibilityIfNotNull(holder.getView(R.id.E4), View.GONE);
			ViewUtil.setVisibilityIfNotNull(holder.getView(R.id.N), View.GONE);
			ViewUtil.setVisibilityIfNotNull(holder.getView(R.id.h6), View.GONE);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Rebuilds the options from the poll's labels and decides whether voting is still possible.
	 * The chart and p-value are hidden because the same layout also serves the results path.
	 */
	@SuppressWarnings("deprecation")
	public void bindVotingOptions(Context context, SessionLivePolls poll, ViewHolder holder) {
		View chartView = holder.getView(R.id.W);
		ViewUtil.setVisibilityIfNotNull(chartView, View.GONE);

		View pvalueView = holder.getView(R.id.G4);
		ViewUtil.setVisibilityIfNotNull(pvalueView, View.GONE);

		RadioGroup options = (RadioGroup) holder.getView(R.id.E4);
		if (options != null) {
			options.setVisibility(View.VISIBLE);
			// Removing the old children and the check stops options from a previous bind from
			// piling up when the view is rebound.
			options.removeAllViews();
			options.clearCheck();
		}
		final List<String> labels = poll.getOptions();
		for (int i = 0, l = labels.size(); i < l; ++i) {
			addOptionView(context, poll, options, labels, i);
		}

		Button submit = (Button) holder.getView(R.id.N);
		TextView responseDisabledView = (TextView) holder.getView(R.id.h6);
		// A poll that already has stored answers shows the response message in place of the submit
		// button.
		if (!poll.getAnswers().isEmpty()) {
			ViewUtil.setVisibilityIfNotNull(submit, View.GONE);
			ViewUtil.setVisibilityIfNotNull(responseDisabledView, View.VISIBLE);
		} else {
			ViewUtil.setVisibilityIfNotNull(responseDisabledView, View.GONE);
			if (submit != null) {
				submit.setEnabled(true);
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(
						view -> submitVote(options, poll, submit, responseDisabledView, view));
			}
		}
	}

	/**
	 * Hides the voting controls and fills the bar chart with one data set per vote group, in
	 * percent. It then relists the options as disabled buttons labelled A, B, C, with the user's
	 * answers checked. It returns early, leaving the options untouched, when the layout has no
	 * chart.
	 */
	@SuppressWarnings("deprecation")
	public void bindResultsChart(@NonNull final Context context, @NonNull final SessionLivePolls poll,
			@NonNull ViewHolder holder) {
		View submit = holder.getView(R.id.N);
		if (submit != null) {
			submit.setVisibility(View.GONE);
		}

		View msg = holder.getView(R.id.h6);
		if (msg != null) {
			msg.setVisibility(View.GONE);
		}

		BarChart chart = (BarChart) holder.getView(R.id.W);
		if (chart == null) {
			return;
		}

		chart.setVisibility(View.VISIBLE);

		// Disable the description field.
		chart.setDescription(null);

		// Add the X-axis labels.
		char axisChar = 'A';
		// There is one x label per option, lettered in option order, which matches the BarEntry x
		// index i below.
		final ArrayList<String> xVals = new ArrayList<>();
		final List<String> options = poll.getOptions();
		for (int i = 0; i < options.size(); ++i) {
			xVals.add(Character.toString(axisChar));
			++axisChar;
		}

		// Format values as percentages.
		final ValueFormatter valueFormatter = value ->
				String.format(Locale.getDefault(), "%.0f %%", value);

		// Get a list of all of the groups for this poll.  This will allow us to show
		// multiple vote groups in a single chart.
		final List<SessionLivePolls> groups = poll.getGroupPolls();
		int numGroups = groups.size();
		// hasPreviousPoll is true whenever the poll has more than one group.
		boolean hasPreviousPoll = numGroups > 1;

		// Check to see if we need to hide pre-poll results
		@Nullable final Integer pollGroup = poll.getGroupPosition();
		// Example: a group-1 poll whose second group opened before now charts only the first
		// group, so numGroups becomes 1. The legend and the p-value are then dropped as well.
		if (pollGroup != null && pollGroup == 1 && hasPreviousPoll) {
			Date today = new Date();
			SessionLivePolls previousPoll = groups.get(1);
			if (today.after(previousPoll.getTimeOpen())) {
				hasPreviousPoll = false;
				numGroups = 1;
			}
		}

		// Make sure we only show the legend when necessary.
		chart.getLegend().setEnabled(hasPreviousPoll);

		// Adjust the left Y-axis numbers.
		YAxis leftAxis = chart.getAxisLeft();
		ComponentBase rightAxis = chart.getAxisRight();
		leftAxis.setValueFormatter(valueFormatter);
		leftAxis.setDrawGridLines(false);
		// Bars are percentages, so the axis tops out at 100.
		leftAxis.setAxisMaxValue(100f);

		// Disable the right Y-axis.
		rightAxis.setEnabled(false);

		// Add the data to the bar chart.
		ArrayList<BarDataSet> dataSets = new ArrayList<>();
		for (int index = 0; index < numGroups; ++index) {
			final SessionLivePolls groupPoll = groups.get(index);

			ArrayList<BarEntry> data = new ArrayList<>();
			// Each bar is the option's vote count over the group's user count. Example: 3 of 12
			// users gives 25, and 1 of 3 gives 33.33, which rounds to 33.
			for (int i = 0; i < groupPoll.getOptions().size(); ++i) {
				// Convert the results into percentages
				int result = (Integer) groupPoll.getResults().get(i);
				int totalVotes = groupPoll.getNumUsers();

				// Make int values for percentages
				int entryValue = Math.round((result / (float) totalVotes) * 100);

				data.add(new BarEntry(entryValue, i));
			}

			String groupLabel = context.getString(R.string.W8, String.valueOf(index + 1));
			BarDataSet dataSet = new BarDataSet(data, groupLabel);

			// Get the color for this group if defined as a resource
			int colorId = Reflect
					.getResourceId("color", "sessionlive_poll_color_code_" + (index + 1));
			// A zero id means no colour resource exists for this group number, such as
			// sessionlive_poll_color_code_2 for the second group, so the data set keeps its
			// default colour.
			if (colorId != 0) {
				//noinspection deprecation
				Theme.GetColor resolver = Theme.GetColor.create(context);
				resolver.setResource(colorId);
				Integer color = resolver.resolve();
				if (color != null) {
					dataSet.setColor(color);
				}
			}

			dataSet.setValueFormatter(valueFormatter);
			dataSets.add(dataSet);
		}

		// Create the dataset and render the chart for each vote group
		BarData barData = new BarData(xVals, dataSets);
		chart.setData(barData);

		// Show the pvalue if configured in CONFIG
		TextView pvalueView = (TextView) holder.getView(R.id.G4);
		if (pvalueView != null) {
			pvalueView.setVisibility(View.GONE);
			// The p-value is taken from the first group. It is shown only when CONFIG enables it,
			// more than one group is charted, and the string is non-empty.
			if (CONFIG.isPollShowPvalue() && hasPreviousPoll) {
				final String pvalue = groups.get(0).getPvalue();
				if (!TextUtils.isEmpty(pvalue)) {
					pvalueView.setVisibility(View.VISIBLE);
					pvalueView.setText(this.context.getString(R.string.V8, pvalue));
				} else {
					pvalueView.setVisibility(View.GONE);
				}
			} else {
				pvalueView.setVisibility(View.GONE);
			}
		}

		RadioGroup optionsView = (RadioGroup) holder.getView(R.id.E4);
		if (optionsView != null) {
			optionsView.setVisibility(View.VISIBLE);
			optionsView.removeAllViews();
			optionsView.clearCheck();
		}

		// Letters restart at 'A' so that each prefix matches its x-axis label. Example: the third
		// option reads C: followed by its text.
		char letter = 'A';
		for (int i = 0; i < options.size(); ++i) {
			CompoundButton optionView = addOptionView(context, poll, optionsView, options, i);
			optionView.setText(letter + ": " + optionView.getText());
			// Stored answers are option positions, so contains(i) tests option i. Every option is
			// then disabled so the results list can't be changed.
			if (poll.getAnswers().contains(i)) {
				optionView.setChecked(true);
			}
			optionView.setEnabled(false);
			++letter;
		}

		// The bars animate upward over 600 ms each time the row is bound.
		chart.animateY(600);
	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		return R.layout.a2;
	}
}
