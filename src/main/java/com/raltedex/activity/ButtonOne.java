/*
 * Home tab screen. It wires a header that shows either login and register buttons or the signed-in
 * user's name and avatar, plus an ad gallery with a page indicator and a list of index entries,
 * then starts loadDataTask to fill them. loadDataTask posts an "index" request to the configured
 * server_url, parses the "advs" and "indexs" arrays into listAdvs and listIndex, and loads every
 * ad image. On the main thread it then attaches GalleryAdapter and ListViewAdapter. Taps on
 * gallery or list items are routed by the item's numeric type to other screens, and onResume
 * switches the header on the application's user id.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.GalleryAdapter;
import com.raltedex.adapter.ListViewAdapter;
import com.raltedex.entity.Advs;
import com.raltedex.entity.ListViewIndex;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.ImageCache;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyGalleryView;
import com.raltedex.utils.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonOne extends TabMainBegin {
    /**
     * Sent as the sharelistitemSize extra whenever a type 8 item opens ShareListDetails.
     */
    private ArrayList<String> share_list = new ArrayList<String>();
    private AsyncImageLoader asyncImageLoader;
    private ImageCache imageCache;
    private MyGalleryView galleryView;
    private PageIndicatorView mIndicatorView;
    private LinearLayout galleryBox;
    private ListView listView;
    private List<Advs> listAdvs;
    private List<ListViewIndex> listIndex;
    private LinearLayout user_info;
    private TextView user_name;
    private ImageView user_avatar;
    private Button zhuCe_btn;
    private Button login_btn;
    private ImageView indexLogo;
    private FrameLayout logo_box;
    /**
     * Milliseconds a gallery selection must stay unchanged before the title and page indicator
     * follow it.
     */
    private final static int TIME_OUT_DISPLAY = 300;

    /**
     * showingIndex is the page last shown in the title and indicator, and it starts at -1 so the
     * first settled selection always updates them; toShowIndex is the most recent selection.
     */
    private int showingIndex = -1, toShowIndex = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buttonone);
        tab_btn_index = R.id.layout_index;
        // tab_btn_index is set before initToolBar, which uses it to mark the current
        // tab.
        super.initToolBar();

        user_info = (LinearLayout) findViewById(R.id.user_info);
        user_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ButtonOne.this, TabOneActivity.class);
                // Hands the stored user id, email and password from the application object to
                // TabOneActivity.
                intent.putExtra("uid", raltedexApp.getUser_id());
                intent.putExtra("email", raltedexApp.getEmail());
                intent.putExtra("pwd", raltedexApp.getUser_pwd());
                startActivity(intent);
            }
        });

        galleryBox = (LinearLayout) findViewById(R.id.galleryBox);
        galleryView = (MyGalleryView) findViewById(R.id.gallery);
        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                // Gallery positions map directly onto listAdvs because the adapter gets one
                // drawable per ad, in ad order. Types 1 to 8 choose the target screen; any other
                // type builds an intent but starts nothing.
                if (listAdvs.get(position).getType() == 1) {
                    intent.setClass(ButtonOne.this, IndexItemsDetails.class);
                    intent.putExtra("id", listAdvs.get(position).getId());
                    intent.putExtra("name", listAdvs.get(position).getName());
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 2) {
                    intent.setClass(ButtonOne.this, UrlWebView.class);
                    intent.putExtra("url", listAdvs.get(position).getUrl());
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 3) {
                    intent.setClass(ButtonOne.this, ZhanShiList.class);
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 4) {
                    intent.setClass(ButtonOne.this, MasterList.class);
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 5) {
                    intent.setClass(ButtonOne.this, ButtonTwo.class);
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 6) {
                    intent.setClass(ButtonOne.this, TakePhotos.class);
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 7) {
                    intent.setClass(ButtonOne.this, ShareList2.class);
                    startActivity(intent);
                } else if (listAdvs.get(position).getType() == 8) {
                    intent.setClass(ButtonOne.this, ShareListDetails.class);
                    // Type 8 opens ShareListDetails with the ad's share id as Tag and a fixed ID
                    // of 0.
                    intent.putExtra("Tag", listAdvs.get(position).getShare_id());
                    intent.putExtra("ID", 0);
                    intent.putStringArrayListExtra("sharelistitemSize", share_list);
                    startActivity(intent);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                // Same type routing as the gallery, indexed into listIndex, which the list adapter
                // receives as an ordered copy.
                if (listIndex.get(position).getType() == 1) {
                    intent.setClass(ButtonOne.this, IndexItemsDetails.class);
                    intent.putExtra("id", listIndex.get(position).getId());
                    intent.putExtra("name", listIndex.get(position).getName());
                    startActivity(intent);
                } else if (listIndex.get(position).getType() == 2) {
                    intent.setClass(ButtonOne.this, UrlWebView.class);
                    intent.putExtra("url", listIndex.get(position).getUrl());
                    startActivity(intent);
                } else if (listIndex.get(position).getType() == 3) {
                    intent.setClass(ButtonOne.this, ZhanShiList.class);
                    startActivity(intent);
                } else if (listIndex.get(position).getType() == 4) {
                    intent.setClass(ButtonOne.this, MasterList.class);
                    startActivity(intent);
                } else if (listIndex.get(position).getType() == 5) {
                    intent.setClass(ButtonOne.this, ButtonTwo.class);
                    startActivity(intent);
                } else if (listIndex.get(position).getType() == 6) {
                    intent.setClass(ButtonOne.this, TakePhotos.class);
                    startActivity(intent);
                } else if (listIndex.get(position).getType() == 7) {
                    // 列表中的类型7不跳转
                } else if (listIndex.get(position).getType() == 8) {
                    intent.setClass(ButtonOne.this, ShareListDetails.class);
                    intent.putExtra("Tag", listIndex.get(position).getShare_id());
                    intent.putExtra("ID", 0);
                    intent.putStringArrayListExtra("sharelistitemSize", share_list);
                    startActivity(intent);
                }
            }
        });

        user_name = (TextView) findViewById(R.id.user_name);
        user_avatar = (ImageView) findViewById(R.id.user_avatar);

        zhuCe_btn = (Button) findViewById(R.id.zhuCe_btn);
        zhuCe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ButtonOne.this, RegistActivity.class);
                startActivity(intent);
            }
        });
        // Used by onResume to fetch the signed-in user's avatar.
        imageCache = new ImageCache(this);

        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ButtonOne.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
                // Every selection records its position, and a fresh thread then waits
                // TIME_OUT_DISPLAY and signals only if no newer selection arrived meanwhile, so a
                // fast fling updates the title once. Example: positions 2 then 3 selected within
                // 300 ms; the thread for 2 finds toShowIndex is 3 and sends nothing, while the
                // thread for 3 sends.
                toShowIndex = position;
                // The Handler is created here on the main thread, so handleMessage runs there and
                // may touch the views; the worker thread only sends it an empty message.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Skips the update when the settled page is already the one displayed, for
                        // example when the same page is selected again.
                        if (showingIndex != toShowIndex) {
                            showingIndex = toShowIndex;
                            // setTitle uses a 1-based page number, so index 0 is shown as "1".
                            setTitle(String.valueOf(toShowIndex + 1));
                            mIndicatorView.setCurrentPage(toShowIndex);
                        }
                    }
                };
                Thread checkChange = new Thread() {
                    @Override
                    public void run() {
                        // Snapshot of the selection at thread start, compared after the sleep to
                        // detect a newer selection.
                        int myIndex = toShowIndex;
                        try {
                            sleep(TIME_OUT_DISPLAY);
                            if (myIndex == toShowIndex) {
                                handler.sendEmptyMessage(0);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                checkChange.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Assigned after the selection listener is installed; the listener reads it only inside
        // handleMessage, which runs later.
        mIndicatorView = (PageIndicatorView) findViewById(R.id.gallery_pager);
        logo_box = (FrameLayout) findViewById(R.id.logo_box);
        indexLogo = (ImageView) findViewById(R.id.indexLogo);
        String logoUrl = raltedexApp.getSysCfg().getIndex_logo();
        asyncImageLoader = new AsyncImageLoader(this);
        // The logo is hidden until the loader's callback brings it; if loading fails it stays
        // hidden instead of blank.
        Drawable drawable = asyncImageLoader.loadDrawable(logoUrl, logoUrl, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageTag) {
                indexLogo.setImageDrawable(imageDrawable);
                indexLogo.setVisibility(View.VISIBLE);
            }
        });
        // A non-null return means the logo was available at once and is shown directly.
        if (drawable == null) {
            indexLogo.setVisibility(View.GONE);
        } else {
            indexLogo.setImageDrawable(drawable);
        }

        // Started last, after every view field is assigned, because onPostExecute writes to
        // galleryView, galleryBox, listView and mIndicatorView.
        new loadDataTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user id of 0 means nobody is signed in, so the login and register buttons are shown
        // instead of the user block.
        if (raltedexApp.getUser_id() != 0) {
            user_info.setVisibility(View.VISIBLE);
            login_btn.setVisibility(View.GONE);
            zhuCe_btn.setVisibility(View.GONE);

            user_name.setText(raltedexApp.getUser_name());
            String avatarUrl = raltedexApp.getUser_avatar();
            // The avatar view is tagged with its URL so that the async callback can find it by
            // tag; if the view no longer carries the callback's tag, findViewWithTag returns null
            // and the late image is not applied.
            user_avatar.setTag(avatarUrl);
            Drawable cachedImage = imageCache.loadDrawable(avatarUrl, avatarUrl, new ImageCache.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
                    ImageView imageViewByTag = (ImageView) user_info.findViewWithTag(imageWithTag);
                    if (imageViewByTag != null && imageDrawable != null) {
                        imageViewByTag.setImageDrawable(imageDrawable);
                    }

                }
            });
            // With nothing available at once, the nopic placeholder shows until the callback
            // supplies the image.
            if (cachedImage == null) {
                user_avatar.setImageResource(R.drawable.nopic);
            } else {
                user_avatar.setImageDrawable(cachedImage);
            }

        } else {
            user_info.setVisibility(View.GONE);
            login_btn.setVisibility(View.VISIBLE);
            zhuCe_btn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns a new ArrayList holding listIndex's items in the same order, which the list adapter
     * receives.
     */
    private ArrayList<ListViewIndex> getListViewIndex() {
        ArrayList<ListViewIndex> items = new ArrayList<ListViewIndex>();
        for (int i = 0; i < listIndex.size(); i++) {
            items.add(listIndex.get(i));
        }
        return items;
    }

    /**
     * Returns one drawable per entry of listAdvs in order, so gallery position i shows
     * listAdvs.get(i).
     */
    private List<Drawable> getGallery() {
        List<Drawable> gallery = new ArrayList<Drawable>();
        for (int i = 0; i < listAdvs.size(); i++) {
            // Each ad image is loaded through the static ImageCache.loadDrawable, from
            // loadDataTask's doInBackground.
            gallery.add(ImageCache.loadDrawable(this, listAdvs.get(i).getImg()));
        }
        return gallery;
    }

    /**
     * Fetches and parses the home data once per execute and reports one of the STATE codes to
     * onPostExecute.
     */
    public class loadDataTask extends AsyncTask<String, Void, Integer> {
        private static final int STATE_FAIL = -1;
        private static final int STATE_FINISH = 1;
        private static final int STATE_ERROR = 0;
        private Dialog dialog;
        private List<Drawable> gallery;

        @Override
        protected void onPreExecute() {
            // Cancels whatever task the activity was tracking and takes its place, so
            // BaseActivity.onDestroy cancels this one; the try covers currentTask being null on
            // the first run.
            try {
                currentTask.cancel(true);
            } catch (Exception e) {

            }
            currentTask = this;

            // The loading dialog is created only when a network connection exists; onPostExecute
            // dismisses it only if it was created.
            if (NetworkManager.isNetworkConnected(getApplicationContext())) {
                dialog = new RaltedexMessage(ButtonOne.this).showLoading("正在加载中...");
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer state;
            JSONObject req = new JSONObject();
            try {
                // The request body is the JSON object {"act":"index"}.
                req.put("act", "index");
                JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),
                        raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
                // A null reply gives STATE_ERROR, and so does any exception raised outside the
                // per-array loops.
                if (jsonObject != null) {
                    // Both lists are replaced before parsing, so a missing or null array leaves
                    // that list empty, not null, and the size checks in onPostExecute still work.
                    listAdvs = new ArrayList<Advs>();
                    listIndex = new ArrayList<ListViewIndex>();
                    if (jsonObject.has("advs") && jsonObject.isNull("advs") == false) {
                        JSONArray jsonAdvs = jsonObject.getJSONArray("advs");
                        // An element that fails to parse stops that array's loop, but entries
                        // already added are kept and the task can still end with STATE_FINISH.
                        try {
                            for (int i = 0; i < jsonAdvs.length(); i++) {
                                JSONObject advJson = (JSONObject) jsonAdvs.opt(i);
                                Advs advs = new Advs(advJson);
                                listAdvs.add(advs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (jsonObject.has("indexs") && jsonObject.isNull("indexs") == false) {
                        JSONArray jsonIndex = jsonObject.getJSONArray("indexs");
                        try {
                            for (int i = 0; i < jsonIndex.length(); i++) {
                                JSONObject indexJson = (JSONObject) jsonIndex.opt(i);
                                ListViewIndex index = new ListViewIndex(indexJson);
                                listIndex.add(index);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // All ad images are loaded here on the background thread, so the adapter in
                    // onPostExecute receives drawables that are already fetched.
                    gallery = getGallery();
                    state = STATE_FINISH;
                } else {
                    state = STATE_ERROR;
                }
            } catch (Exception e) {
                state = STATE_ERROR;
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
                } else {
                    // STATE_ERROR and STATE_FAIL both show the same error toast.
                    switch (result) {
                        case STATE_ERROR:
                            Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                            break;
                        case STATE_FAIL:
                            Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                            break;
                        case STATE_FINISH:
                            // With no ads, the whole gallery box is hidden, while the list adapter
                            // and the page count are still set.
                            if (listAdvs.size() != 0) {
                                GalleryAdapter adapter = new GalleryAdapter(ButtonOne.this, gallery);
                                galleryView.setAdapter(adapter);
                            } else {
                                galleryBox.setVisibility(View.GONE);
                            }
                            ListViewAdapter mAdapter = new ListViewAdapter(ButtonOne.this, getListViewIndex(), listView);
                            listView.setAdapter(mAdapter);
                            // One indicator page per ad; for example, three ads give pages 0 to 2,
                            // which the selection handler marks as current.
                            mIndicatorView.setTotalPage(listAdvs.size());
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
