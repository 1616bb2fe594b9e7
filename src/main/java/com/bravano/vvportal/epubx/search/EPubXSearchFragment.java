/*
 * Runs the search panel. The typed keyword is stored in the EpubState and passed to the host
 * activity's search, either forward with wrapping or backward. Results arriving on the EventBus
 * replace the listed hits, and tapping a hit posts a SearchPageEvent with its section and anchor.
 * The fragment is subscribed from onCreate to onDestroy, so results still arrive while it is
 * hidden. hide only flags the state and hides the fragment. close also clears the keyword and
 * posts a ClearHighlightEvent.
 */
package com.bravano.vvportal.epubx.search;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravano.vvportal.epubx.activity.ActivityCallback;
import com.bravano.vvportal.epubx.event.ClearHighlightEvent;
import com.bravano.vvportal.epubx.event.SearchPageEvent;
import com.bravano.vvportal.epubx.event.SearchResultEvent;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The search panel: a keyword searched forward (wrapping) or backward through the book, and the
 * hits listed by chapter and snippet; a hit opens its place in the book.
 */
public class EPubXSearchFragment extends Fragment implements View.OnClickListener {

    private EpubState state;
    private EditText keywordView;
    private ArrayAdapter<SearchResult> adapter;

    public static EPubXSearchFragment newInstance(EpubState state) {
        EPubXSearchFragment fragment = new EPubXSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This state is where onClick, hide and close write the keyword and the panel's visibility
        // flag.
        state = (EpubState) getArguments().getSerializable("epubState");
        // Paired with unregister in onDestroy, so the subscription outlives any re-creation of the
        // view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epubx_search, container, false);
        keywordView = (EditText) view.findViewById(R.id.et_search_keyword);
        view.findViewById(R.id.btn_search_next).setOnClickListener(this);
        view.findViewById(R.id.btn_search_prev).setOnClickListener(this);
        // The base adapter fills text1 from toString; getView then overwrites it with the title
        // and puts the snippet, a coloured SearchSpan, in text2.
        adapter = new ArrayAdapter<SearchResult>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                View row = super.getView(i, convertView, parent);
                SearchResult result = getItem(i);
                ((TextView) row.findViewById(android.R.id.text1)).setText(result.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(result.span);
                return row;
            }
        };
        ListView results = (ListView) view.findViewById(R.id.lv_search_results);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                SearchResult result = adapter.getItem(i);
                // spanId is the anchor the page moves to, of the form "#findN".
                EventBus.getDefault().post(new SearchPageEvent(result.page, result.spanId));
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        String keyword = keywordView.getText().toString().trim();
        // A blank or all-space keyword starts no search and leaves the stored keyword unchanged.
        if (keyword.isEmpty()) {
            return;
        }
        state.searchKeyword = keyword;
        // Prev passes false, true as the last two flags and next passes true, false, giving a
        // backward search or a forward search that wraps.
        boolean backward = v.getId() == R.id.btn_search_prev;
        ((ActivityCallback) getActivity()).search(0, keyword, !backward, backward);
    }

    /**
     * Delivered on the main thread, where the adapter must be changed; each event replaces the
     * list rather than appending to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResult(SearchResultEvent event) {
        adapter.clear();
        adapter.addAll(event.getResults());
    }

    /** Hides the panel; the hits stay highlighted. */
    public void hide() {
        // commitAllowingStateLoss lets this run after the activity has saved its state, though the
        // hide is then lost if that state is restored.
        state.searchShown = false;
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    public void close() {
        // The keyword is cleared and highlights removed before hiding, which is all that separates
        // close from hide.
        state.searchKeyword = "";
        EventBus.getDefault().post(new ClearHighlightEvent(true));
        hide();
    }

    @Override
    public void onDestroy() {
        // Matches the register in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
