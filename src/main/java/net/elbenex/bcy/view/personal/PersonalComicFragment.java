/*
 * Shows the signed-in user's own comics in a three-column grid, filtered by one of four states
 * that the user picks with checkboxes that act as a single-choice group. onCreateView builds the
 * grid and adapter, then wires pull-to-refresh, item taps and the checkboxes, and finally requests
 * the list for currentStatus. Every load goes through getData: the first display, a refresh and a
 * filter switch. The getData callbacks post their changes to the handler, so the adapter is only
 * touched on the handler's thread. currentStatus is the shared state: checkbox clicks change it,
 * and the callbacks compare their status against it.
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
import net.elbenex.bcy.view.recycler.ComicListAdapter;

public class PersonalComicFragment extends Fragment {

    private Context context;
    private Activity activity;

    private EasyRecyclerView recyclerView;
    private ComicListAdapter adapter;
    private List<ComicEntity> comicList;
    /**
     * The four boxes act as one single-choice group, because each click handler checks its own box
     * and unchecks the other three by hand.
     */
    private CheckBoxW5 checkboxAudit, checkboxReject, checkboxPutOn, checkboxPutOff;

    /**
     * Created in the constructor, so it is bound to the Looper of the thread that built the
     * fragment; the callbacks use it to update the adapter.
     */
    private Handler handler;
    /**
     * Sent as the filter with every request, and the value a reply's status must match to be
     * shown. It starts at "putOn", so the first load lists that state.
     */
    private String currentStatus = "putOn";

    public PersonalComicFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in fields for onCreateView and the listeners; onCreate runs before onCreateView, so
        // both are set by then.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_comic, container, false);

        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // The adapter is created here, before setListener registers listeners on it; reversing the
        // order would leave the adapter field null there.
        recyclerView.setAdapter(adapter = new ComicListAdapter(context));

        setListener();
        setRecyclerView();
        initCheckbox(v);

        // The first load runs only after the listeners and checkboxes exist.
        getData(currentStatus);

        return v;
    }

    private void setListener() {
        // A refresh reloads the filter chosen now, not the default.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(currentStatus);
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, PersonalComicActivity.class);
                // The id is read from the adapter's data at the tapped position, so it matches the
                // row on screen.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type","comic");
                intent.putExtra("is_mine","y");
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // Spacing is 8 dp converted by Utils to pixels, and any fractional part is dropped by the
        // cast. The spacing also applies at the edges and start, but not around the header and
        // footer.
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
                // Re-clicking the chosen box restores the checks but skips the fetch. For example,
                // with "putOn" current, tapping Audit sets "audit" and fetches, while tapping
                // PutOn again sends no request.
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
     * status is final so the callbacks know which filter they answer; it may differ from
     * currentStatus by the time the reply arrives.
     */
    private void getData(final String status) {
        UserManager manager = UserManager.getManager(activity);
        // "comic" selects the content kind and status is the filter. The token requires a
        // signed-in account.
        manager.getMyComic(AppApplication.getApp().getAccount().getToken(), "comic", status, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, final String message, Object data) {
                // A reply for a status no longer selected is dropped.
                if (!status.equals(currentStatus)) return;
                // The posted runnable reads this field when it runs, not when it is posted, so it
                // shows whichever list was stored last.
                comicList = ((ComicEntityList) data).getComic_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before adding replaces the list instead of appending to it.
                        adapter.clear();
                        adapter.addAll(comicList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, final String message) {
                // A failure for the current filter empties the grid, so items of an earlier filter
                // don't stay on screen.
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
