/*
 * Shows the reader's menu dialog from the EpubState passed to newInstance: a table of contents
 * list and a position seek bar. Tapping a contents row hands that entry's sectionNo to the host
 * activity's chapter listener. Releasing the seek bar hands the current section and the bar's
 * progress to its page scroll listener. The host activity must implement ActivityCallback, and on
 * dismissal the toolbar fragment, if present, has its menu selection cleared.
 */
package com.bravano.vvportal.epubx.menu;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.epubx.activity.ActivityCallback;
import com.bravano.vvportal.epubx.toolbar.EPubToolBarFragment;
import com.bravano.vvportal.viewer.epub.model.TocEntry;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

/**
 * The reader's menu: the book's contents, and a control for the position within the current
 * section (0..100000).
 */
public class EPubMenuFragment extends DialogFragment {

    private EpubState state;

    /**
     * The state travels in the arguments under "epubState", the key onCreateView reads back; a
     * fragment built any other way has null arguments.
     */
    public static EPubMenuFragment newInstance(EpubState state) {
        EPubMenuFragment fragment = new EPubMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        state = (EpubState) getArguments().getSerializable("epubState");
        // The cast throws ClassCastException unless the host activity implements ActivityCallback.
        final ActivityCallback activity = (ActivityCallback) getActivity();
        getDialog().setTitle(R.string.tb_menu);
        View view = inflater.inflate(R.layout.fragment_epub_menu, container, false);

        SeekBar position = (SeekBar) view.findViewById(R.id.sb_menu_position);
        // pageProgress is a fraction of the section, scaled by 100000 for the bar, e.g. 0.25 gives
        // 25000.
        position.setProgress((int) (state.pageProgress * 100000));
        position.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the release reports a position, so a drag jumps once, using the current section
            // and the bar's final progress.
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.getPageScrollListener().onProgressSelected(state.currentPage, seekBar.getProgress());
            }
        });

        // 16dp in pixels; start padding grows one step per level, e.g. at density 2 a level-1
        // entry gets 2 × 32 = 64px.
        final int indent = (int) (16 * getResources().getDisplayMetrics().density);
        ListView toc = (ListView) view.findViewById(R.id.lv_menu_toc);
        toc.setAdapter(new ArrayAdapter<TocEntry>(getActivity(), android.R.layout.simple_list_item_1, state.memos) {
            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(i, convertView, parent);
                TocEntry entry = getItem(i);
                // Overwrites the text the base adapter set from the entry's toString.
                row.setText(entry.title);
                row.setPaddingRelative(indent * (entry.level + 1), row.getPaddingTop(), row.getPaddingEnd(), row.getPaddingBottom());
                return row;
            }
        });
        toc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                // Row i maps straight to memos.get(i) because the adapter was built on that same
                // list.
                activity.getChapterListener().onChapterSelected(state.memos.get(i).sectionNo);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EPubToolBarFragment toolBar = (EPubToolBarFragment) getFragmentManager().findFragmentByTag("tag_frag_epubx_tool_bar");
        if (toolBar != null) {
            toolBar.clearMenuSelected();
        }
    }
}
