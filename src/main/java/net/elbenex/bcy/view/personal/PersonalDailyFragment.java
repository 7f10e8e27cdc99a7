/*
 * Shows the signed-in user's own daily posts in a three-column grid, filtered by one of four
 * states picked with checkboxes that act as a single-choice group. It reuses the comic screen's
 * layout, and it requests the "daily" content kind instead of "comic". onCreateView sets up the
 * grid, adapter, refresh, taps and checkboxes, then loads the list for currentStatus. Every load
 * goes through getData, whose callbacks post to the handler before touching the adapter.
 * currentStatus is the shared state: checkbox clicks change it, and the callbacks check against
 * it. Tapping a row opens ComicActivity with type "daily".
 */
package net.elbenex.bcy.view.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.CheckBoxW5;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicListAdapter;

public class PersonalDailyFragment extends Fragment {

    private Context context;
    private Activity activity;

    private EasyRecyclerView recyclerView;
    private ComicListAdapter adapter;
    private List<ComicEntity> comicList;
    /**
     * These boxes form one single-choice group, because each handler checks its own box and clears
     * the other three.
     */
    private CheckBoxW5 checkboxAudit, checkboxReject, checkboxPutOn, checkboxPutOff;

    /**
     * Bound to the Looper of the thread that constructed the fragment; the callbacks post adapter
     * changes through it.
     */
    private Handler handler;
    /**
     * Filter for every request and the value a reply must still match to be shown; the first load
     * uses "putOn".
     */
    private String currentStatus = "putOn";

    public PersonalDailyFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so these are set before the views and listeners need
        // them.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_comic, container, false);

        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // Assigning the adapter here must come before setListener, which registers listeners on
        // it.
        recyclerView.setAdapter(adapter = new ComicListAdapter(context));

        setListener();
        setRecyclerView();
        initCheckbox(v);

        // The initial load runs after all listeners are in place.
        getData(currentStatus);

        return v;
    }

    private void setListener() {
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the request for the filter selected now.
                getData(currentStatus);
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, ComicActivity.class);
                // The id is taken from the adapter's data at the tapped position, matching what is
                // on screen.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type","daily");
                intent.putExtra("is_mine","y");
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // A gap of 8 dp, converted to pixels with any fraction dropped by the cast. It applies on
        // the outer edges and start, but not around the header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(8, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void initCheckbox(View view) {
        checkboxAudit = (CheckBoxW5) view.findViewById(R.id.checkbox_status_audit);
        checkboxReject = (CheckBoxW5) view.findViewById(R.id.checkbox_status_reject);
        checkboxPutOn = (CheckBoxW5) view.findViewById(R.id.checkbox_status_putOn);
        checkboxPutOff = (CheckBoxW5) view.findViewById(R.id.checkbox_status_putOff);
        checkboxAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkboxAudit.setChecked(true);
                checkboxReject.setChecked(false);
                checkboxPutOn.setChecked(false);
                checkboxPutOff.setChecked(false);
                // Tapping the already selected box only re-applies the checks. For example, with
                // "reject" current, tapping Reject sends nothing, while tapping PutOff switches to
                // "putOff" and fetches.
                if(!currentStatus.equals("audit")){
                    currentStatus = "audit";
                    getData(currentStatus);
                }
            }
        });
        checkboxReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkboxAudit.setChecked(false);
                checkboxReject.setChecked(true);
                checkboxPutOn.setChecked(false);
                checkboxPutOff.setChecked(false);
                if(!currentStatus.equals("reject")){
                    currentStatus = "reject";
                    getData(currentStatus);
                }
            }
        });
        checkboxPutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkboxAudit.setChecked(false);
                checkboxReject.setChecked(false);
                checkboxPutOn.setChecked(true);
                checkboxPutOff.setChecked(false);
                if(!currentStatus.equals("putOn")){
                    currentStatus = "putOn";
                    getData(currentStatus);
                }
            }
        });
        checkboxPutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkboxAudit.setChecked(false);
                checkboxReject.setChecked(false);
                checkboxPutOn.setChecked(false);
                checkboxPutOff.setChecked(true);
                if(!currentStatus.equals("putOff")){
                    currentStatus = "putOff";
                    getData(currentStatus);
                }
            }
        });
    }

    /**
     * status is captured as final so each callback knows which filter it was requested for.
     */
    private void getData(final String status) {
        UserManager manager = UserManager.getManager(activity);
        // "daily" is the content kind; status is the selected filter.
        manager.getMyComic(AppApplication.getApp().getAccount().getToken(), "daily", status, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, final String message, Object data) {
                // A reply for a status no longer selected is dropped.
                if (!status.equals(currentStatus)) return;
                // The runnable reads this field when it runs, so it shows the list stored most
                // recently.
                comicList = ((ComicEntityList) data).getComic_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is cleared before adding, so the new list replaces the old
                        // one instead of extending it.
                        adapter.clear();
                        adapter.addAll(comicList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, final String message) {
                // On failure for the current filter the grid is emptied rather than left showing
                // another filter's items.
                if (!status.equals(currentStatus)) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                    }
                });
            }
        });
    }


}
