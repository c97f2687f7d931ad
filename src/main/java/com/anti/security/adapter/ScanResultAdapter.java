/*
 * Binds a list of ResultItem objects to rows that all use one layout, item_scan_result, and shows
 * or hides parts of each row by the item's type string. getItemViewType maps each type to one of
 * five view kinds, onCreateViewHolder picks a holder class by kind and wires the clicks once per
 * holder, and onBindViewHolder fills the title, detail, progress bar and buttons on every rebind.
 * Titles and button labels come from string arrays indexed by the type's position in result_types,
 * so the three arrays must stay in the same order. The items list is the caller's own reference,
 * kept by the constructor, and changes to it need a notify call on this adapter.
 */
package com.anti.security.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anti.security.entity.AppEntity;
import com.dr.avl.entity.info.AppInfo;
import com.obvivik.security.guardian.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ns.CommonUtils;
import ns.ResultItem;

/**
 * The scan result rows. One row layout, shown in part by the row's type.
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ResultViewHolder> {

    /**
     * View kinds returned by getItemViewType. VIEW_DANGER and VIEW_INFO both get a plain
     * ResultViewHolder and differ only at bind time, where just VIEW_DANGER shows the action
     * button.
     */
    private static final int VIEW_CLEAN = 0;
    private static final int VIEW_VULNERABILITY = 1;
    private static final int VIEW_PRIVACY = 2;
    private static final int VIEW_DANGER = 3;
    private static final int VIEW_INFO = 4;

    private final Context context;
    private final List<ResultItem> items;
    /**
     * Type names from R.array.result_types. A type's index here selects its entry in titles and
     * actions.
     */
    private final List<String> types;
    private final String[] titles;
    private final String[] actions;
    /**
     * Read on every bind and never reset here, so it stays in effect until setNeedRefresh(false)
     * is called.
     */
    private boolean needRefresh;
    private OnRecycleViewItemClickListener onItemClickListener;
    private OnProcessDangerListener onProcessDangerListener;

    /**
     * Called for taps on a whole row, which only clean and privacy rows accept. The key is the
     * item's type string.
     */
    public interface OnRecycleViewItemClickListener {
        void onItemClick(View view, String key);
    }

    /**
     * onFinshed is called for the action button and onIgnore for the ignore button, each with the
     * row's type and adapter position.
     */
    public interface OnProcessDangerListener {
        void onFinshed(String key, int index);

        void onIgnore(String key, int index);
    }

    public ScanResultAdapter(Context context, List<ResultItem> items, AppEntity.ProcessType processType) {
        this.context = context;
        this.items = items;
        types = Arrays.asList(context.getResources().getStringArray(R.array.result_types));
        titles = context.getResources().getStringArray(R.array.result_titles);
        actions = context.getResources().getStringArray(R.array.result_actions);
    }

    public void setOnItemClickListener(OnRecycleViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnProcessDangerListener(OnProcessDangerListener listener) {
        this.onProcessDangerListener = listener;
    }

    /** When true, every rebound row starts with its progress at 0. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Replaces the privacy apps of the row at index and rebinds it. */
    public void updatePrivacyItem(List<AppInfo> apps, int index) {
        // A PRIVACY row's data is later cast to a list of AppInfo in getDetail, so the list set
        // here must hold only AppInfo. The index must be a valid position.
        items.get(index).setData(apps);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types not listed here, such as TROJAN, TROJAN_FILE, USEAGE or APPLOCK_TWO, fall through
        // to VIEW_DANGER.
        switch (items.get(position).getType()) {
            case "GARBAGE":
            case "BROWSING":
            case "SEARCH":
            case "CLIPBOARD":
                return VIEW_CLEAN;
            case "VULNERABILITY":
                return VIEW_VULNERABILITY;
            case "PRIVACY":
                return VIEW_PRIVACY;
            case "VIRUS":
            case "PERMISSION":
                return VIEW_INFO;
            default:
                return VIEW_DANGER;
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every kind inflates the same layout. The kinds differ only in the holder class and in
        // the visibility settings made in onBindViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_scan_result, parent, false);
        final ResultViewHolder holder;
        if (viewType == VIEW_CLEAN) {
            holder = new CleanViewHolder(view);
        } else if (viewType == VIEW_VULNERABILITY) {
            holder = new VulnerabilityViewHolder(view);
        } else if (viewType == VIEW_PRIVACY) {
            holder = new PrivacyViewHolder(view);
        } else {
            holder = new ResultViewHolder(view);
        }

        // Only clean and privacy rows open a detail page on a tap. Other rows react only through
        // their buttons.
        if (viewType == VIEW_CLEAN || viewType == VIEW_PRIVACY) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured when the holder is
                    // created, because the holder is reused for other positions. NO_POSITION,
                    // given while a removal awaits layout, is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, items.get(position).getType());
                    }
                }
            });
        }
        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // holder.actionButton.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || onProcessDangerListener == null) {
                    return;
                }
                String type = items.get(position).getType();
                if (v == holder.actionButton) {
                    onProcessDangerListener.onFinshed(type, position);
                } else {
                    onProcessDangerListener.onIgnore(type, position);
                }
            }
        };
        holder.actionButton.setOnClickListener(buttonListener);
        holder.ignoreButton.setOnClickListener(buttonListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        ResultItem item = items.get(position);
        String type = item.getType();
        // If the type is missing from result_types, indexOf returns -1 and titles[index] throws
        // ArrayIndexOutOfBoundsException.
        int index = types.indexOf(type);
        int viewType = getItemViewType(position);

        holder.titleView.setText(titles[index]);
        String detail = getDetail(item);
        holder.detailView.setText(detail);
        holder.detailView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);

        // The progress bar is shown only for clean and vulnerability rows.
        holder.progressBar.setVisibility(viewType == VIEW_CLEAN || viewType == VIEW_VULNERABILITY ? View.VISIBLE : View.GONE);
        // When needRefresh is false, a reused holder keeps whatever progress it had for its
        // previous row.
        if (needRefresh) {
            holder.progressBar.setProgress(0);
        }

        // For example, a VULNERABILITY row gets the action button but no ignore button, while a
        // TROJAN row, being VIEW_DANGER, gets both.
        boolean hasAction = viewType == VIEW_DANGER || viewType == VIEW_VULNERABILITY;
        holder.actionButton.setText(actions[index]);
        holder.actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
        // The ignore button is chosen by exact type name, independent of view kind. USEAGE and
        // APPLOCK_TWO rows show it without an action button.
        boolean canIgnore = type.equals("TROJAN") || type.equals("USEAGE") || type.equals("APPLOCK_TWO");
        holder.ignoreButton.setVisibility(canIgnore ? View.VISIBLE : View.GONE);
    }

    /** What the row shows under its title, or null. */
    private String getDetail(ResultItem item) {
        // The data's class depends on the type: Long for GARBAGE, a List for BROWSING, SEARCH and
        // PRIVACY, String for CLIPBOARD, and AppInfo or null for TROJAN. A mismatch throws
        // ClassCastException.
        Object data = item.getData();
        switch (item.getType()) {
            case "GARBAGE":
                return CommonUtils.formatSize((Long) data);
            case "BROWSING":
            case "SEARCH":
                // For example, a history list with 3 entries formats result_records with 3.
                return context.getString(R.string.result_records, ((List<?>) data).size());
            case "CLIPBOARD":
                return (String) data;
            case "PRIVACY":
                List<String> names = new ArrayList<>();
                for (Object app : (List<?>) data) {
                    names.add(((AppInfo) app).getPackageName());
                }
                // Gives a comma-joined list of package names. An empty list gives an empty string,
                // which hides the detail view.
                return TextUtils.join(", ", names);
            case "TROJAN":
            case "TROJAN_FILE":
                return data == null ? null : ((AppInfo) data).getPackageName();
            default:
                return null;
        }
    }

    /**
     * Looks up the five child views once per holder so that binding does no view searches.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView detailView;
        public final ProgressBar progressBar;
        public final Button actionButton;
        public final Button ignoreButton;

        ResultViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            detailView = view.findViewById(R.id.tv_detail);
            progressBar = view.findViewById(R.id.pb_progress);
            actionButton = view.findViewById(R.id.btn_action);
            ignoreButton = view.findViewById(R.id.btn_ignore);
        }
    }

    /** Junk files, browsing and search history, clipboard. */
    public static class CleanViewHolder extends ResultViewHolder {
        public final TextView sizeView;

        CleanViewHolder(View view) {
            super(view);
            // sizeView is the same TextView as detailView, not a separate view.
            sizeView = detailView;
        }
    }

    public static class VulnerabilityViewHolder extends ResultViewHolder {
        VulnerabilityViewHolder(View view) {
            super(view);
        }
    }

    public static class PrivacyViewHolder extends ResultViewHolder {
        PrivacyViewHolder(View view) {
            super(view);
        }
    }
}
