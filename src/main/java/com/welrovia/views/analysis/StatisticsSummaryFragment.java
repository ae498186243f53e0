/*
 * Inflates the statistics summary layout and fills its text views from a UsageStatistics object.
 * Total and average are always written, while minimum and maximum are written only when present,
 * each as kWh with two decimals plus the entry's date.
 */
package com.welrovia.views.analysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovia.R;
import com.welrovia.model.UsageEntry;
import com.welrovia.services.DateFormatter;
import com.welrovia.services.UsageStatistics;

/**
 * Shows a summary of usage statistics.
 */
public class StatisticsSummaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager; passing true here would add it to the container twice.
        return inflater.inflate(R.layout.fragment_stats_summary, container, false);
    }

    /**
     * Static and separate from onCreateView, so the caller must pass a view that holds the four
     * summary ids, such as the one onCreateView returns. String.format uses the default locale, so
     * a total of 3.456 shows as "3.46 kWh", or with a comma where that locale uses one.
     */
    public static void bindSummary(final View view, final UsageStatistics stats) {

        ((TextView) view.findViewById(R.id.summary_stats_total_tv)).setText(
                String.format("%.2f kWh", stats.getTotal()));

        ((TextView) view.findViewById(R.id.summary_stats_avg_tv)).setText(
                String.format("%.2f kWh", stats.getAverage()));

        UsageEntry min = stats.getMinimum();
        // With no minimum entry, the text view keeps whatever text it already had.
        if (min != null) {
            ((TextView) view.findViewById(R.id.summary_stats_min_tv)).setText(
                    String.format("%.2f kWh on %s", min.getUsage(),
                            DateFormatter.format(stats.getMinimum().getDate(), DateFormatter.FormatType.DATE)));
        }
        UsageEntry max = stats.getMaximum();
        if (max != null) {
            ((TextView) view.findViewById(R.id.summary_stats_max_tv)).setText(
                    String.format("%.2f kWh on %s", max.getUsage(),
                            DateFormatter.format(stats.getMaximum().getDate(), DateFormatter.FormatType.DATE)));
        }
    }
}
