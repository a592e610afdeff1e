/*
 * Plays one video in a SurfaceView through a MediaPlayer and shows its details, like state,
 * comments and share, report and edit actions. The fragment starts either from a ready Video or
 * from an id, which GetVideoTask loads before the same setupView, showData and
 * connectPlayerAndPusher sequence runs. Each resume builds a new surface, controller and player.
 * Pressing play runs initVideo, which prepares asynchronously, and onPrepared anchors the
 * controller and calls start. Likes, plays, comments and reports go through AsyncTasks whose
 * onPostExecute updates the shared video and views. Chat comments come from GetVideoCommentsTask
 * and from Pusher events, and both write into one list that the chat adapter reads.
 */
package com.cynora.core.app.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityComments;
import com.cynora.core.app.activities.ActivityEditarVideo;
import com.cynora.core.app.activities.ActivityProfile;
import com.cynora.core.app.activities.ActivitySearch;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.TyngoActivity;
import com.cynora.core.app.adapter.AdapterChat;
import com.cynora.core.app.component.ViewUser;
import com.cynora.core.app.component.media.VideoControllerView;
import com.cynora.core.app.fragments.generics.FragmentLV;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.task.DoDenunciarVideoTask;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.CommentRequest;
import com.cynora.core.app.ws.request.GetVideoCommentsRequest;
import com.cynora.core.app.ws.request.GetVideoRequest;
import com.cynora.core.app.ws.request.LikeVideoRequest;
import com.cynora.core.app.ws.request.PlayVideoRequest;
import com.cynora.core.app.ws.request.UnlikeVideoRequest;
import com.cynora.core.app.ws.response.GetVideoCommentsResponse;
import com.cynora.core.app.ws.response.GetVideoResponse;
import com.cynora.core.app.ws.response.LikeVideoResponse;
import com.cynora.core.app.ws.response.PlayVideoResponse;
import com.cynora.core.app.ws.response.UnlikeVideoResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/**
 * The fragment is its own click listener, the surface callback that hands the surface to the
 * player, the prepared listener, the media control that VideoControllerView reads position and
 * duration from, and the listener for Pusher channel events.
 */
public class FragmentPlayer extends FragmentLV implements
    android.view.View.OnClickListener,
    SurfaceHolder.Callback,
    MediaPlayer.OnPreparedListener,
    VideoControllerView.MediaPlayerControl,
    ChannelEventListener {

  private ImageView btnPlay;
  public RelativeLayout videoSurfaceWrapper;
  public SurfaceView videoSurface;
  private ImageView ivLike;
  private TextView tvLikes, tvName, tvDate, tvTitle, tvTitlePosition, videoDescription;
  /**
   * Replaced on every connectPlayerAndPusher call, and the old instance is released first. A
   * player accepts a data source only once, so a second play press on the same instance makes
   * initVideo return false.
   */
  private MediaPlayer player;
  private ViewUser vuUserHeader;
  private ImageView ivUserImage;
  /**
   * Set either by newInstance or by GetVideoTask. Most methods read video.user, video.id or
   * video.like directly, so they may only run once this is non-null.
   */
  private Video video;
  /**
   * Boxed and null until setupView runs. toggleFullScreen unboxes it, so it depends on setupView
   * having run first.
   */
  private Boolean isFullScreen;
  private Button btnSeeMore;

  private ImageView btnComments;
  private FrameLayout videoSurfaceContainer;
  private VideoControllerView controller;
  private View descriptionView;
  private ImageView imageVideoWrapper;
  private RelativeLayout relativeIcons;
  private View privateIcon;
  private ImageView ivBadge;
  /**
   * Only read in onCreateView, and only when no Video object was passed in.
   */
  private Integer mIdVideo;
  private MenuItem mMenuitemEdit, mMenuitemReport;
  /**
   * 1 when the duration is empty or exactly "00:00", otherwise 0. It is set in showData and read
   * there and in onCreateOptionsMenu.
   */
  private Integer live;

  // Chat stuff
  private EditText etChatInput;

  private View buttonSend;
  private View boxChatComment;
  private AdapterChat mAdapterChat;
  /**
   * The newest comment sits at index 0, because Pusher events insert at the front. The adapter
   * holds this same list instance, so it is always changed in place and never reassigned.
   */
  private List<ChatComment> mChatComments;
  /**
   * True while the chat list is laid out over the top of the screen. The home button then pulls
   * the chat back down instead of closing the screen.
   */
  private boolean mIsChatOnFront;
  private TextView txtFechaVideo;
  private Button btnEditar;
  private View btnShare, btnReport;
  /**
   * Non-null while a share request is pending. showShareProgress creates a dialog only when this
   * is null, so at most one share dialog exists.
   */
  private SweetAlertDialog shareProgress;

  /**
   * The page size for the first page of comments that GetVideoCommentsTask asks for.
   */
  private final Integer NUM_COMMENTS = 40;

  /**
   * Matched in onActivityResult to pick out the edit screen's result.
   */
  private final Integer EDIT_VIDEO_REQUEST_CODE = 1;

  /**
   * Connected in connectPlayerAndPusher and disconnected in onPause, each time only when it is
   * non-null.
   */
  Pusher pusher;

  private ImageView ivShowMore;

  /**
   * The video URL, copied from video.video in showData. initVideo returns false while it is null.
   */
  private String fileVideo;

  /**
   * A no-argument Handler is bound to the looper of the thread that built the fragment. onEvent
   * therefore posts through it so that notifyDataSetChanged runs on that thread rather than on the
   * thread delivering the Pusher event.
   */
  Handler refreshChatHandler = new Handler() {
    public void handleMessage(Message msg) {
      mAdapterChat.notifyDataSetChanged();
      super.handleMessage(msg);
    }
  };

  /**
   * The fields are set directly on the new instance. A null video leaves it unset, so onCreateView
   * falls back to loading by idVideo.
   */
  public static FragmentPlayer newInstance(Integer idVideo, Video video) {
    FragmentPlayer f = new FragmentPlayer();
    f.mIdVideo = idVideo;
    if (video != null)
      f.video = video;
    return f;
  }

  /**
   * Three outcomes are possible here. If both the video and the id are missing, a toast appears
   * and the activity finishes. With a Video, the views are filled at once. With only an id, for
   * example newInstance(5, null), getVideo(5) shows a progress dialog, and setupView and showData
   * run later in GetVideoTask.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.f_player, container, false);
    inflateView(view);

    // The activity is finished, but the inflated view is still returned because onCreateView must
    // return a view.
    if (video == null && mIdVideo == null) {
      Toast.makeText(getActivity(), R.string.error_alert, Toast.LENGTH_LONG)
          .show();
      getActivity().finish();
    } else {
      if (this.video != null) {
        setupView(view);
        showData();
      } else
        getVideo(mIdVideo);
    }

    return view;
  }

  /**
   * Binds the widgets and the listeners that do not need a video, and creates the chat list and
   * adapter before any task fills them.
   */
  private void inflateView(final View view) {
    if (view != null) {
      // SENSOR lets the screen follow the device. toggleFullScreen forces an orientation and then
      // restores this value after a delay.
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      videoSurfaceWrapper = (RelativeLayout)view.findViewById(R.id.videoSurfaceWrapper);
      vuUserHeader = (ViewUser)view.findViewById(R.id.viewuserVU);
      ivUserImage = (ImageView)view.findViewById(R.id.player_user_image);
      tvName = (TextView)view.findViewById(R.id.user_name);
      tvTitlePosition = (TextView)view.findViewById(R.id.playerTitlePosition);
      ivBadge = (ImageView)view.findViewById(R.id.playerBadgeIV);
      tvLikes = (TextView)view.findViewById(R.id.video_likes);
      tvDate = (TextView)view.findViewById(R.id.player_date);
      tvTitle = (TextView)view.findViewById(R.id.player_title);
      ivShowMore = (ImageView)view.findViewById(R.id.playerShowMoreIV);
      ivLike = (ImageView)view.findViewById(R.id.btn_like);

      descriptionView = view.findViewById(R.id.player_desc);

      btnPlay = (ImageView)view.findViewById(R.id.play);
      imageVideoWrapper = (ImageView)view.findViewById(R.id.imageVideoWrapper);
      videoSurfaceContainer = (FrameLayout)view.findViewById(R.id.videoSurfaceContainer);
      setListView((ListView)view.findViewById(R.id.playerChat));
      etChatInput = (EditText)view.findViewById(R.id.chatinputInputET);
      buttonSend = view.findViewById(R.id.chatinputSendTV);
      boxChatComment = view.findViewById(R.id.playerChatInput);
      tvTitlePosition.setTypeface(CynoraApplication.openSansLight);

      privateIcon = view.findViewById(R.id.video_private);
      relativeIcons = (RelativeLayout)view.findViewById(R.id.relative_icons);
      btnComments = (ImageView)view.findViewById(R.id.btnComments);
      if (btnComments != null) {
        btnComments.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            launchCommentsActivity(false);
          }
        });
      }
      // The list and the adapter share this single instance; later updates only mutate it.
      mChatComments = new ArrayList<ChatComment>();
      mAdapterChat = new AdapterChat(getActivity(), mChatComments);
      setListAdapter(mAdapterChat);
      mIsChatOnFront = false;
      btnShare = view.findViewById(R.id.btnShare);
      btnReport = view.findViewById(R.id.btnReport);
      if (btnShare != null)
        btnShare.setOnClickListener(this);
      if (btnReport != null)
        btnReport.setOnClickListener(this);

      videoDescription = (TextView)view.findViewById(R.id.player_video_description);
      btnSeeMore = (Button)view.findViewById(R.id.btnSeeMore);
      if (btnSeeMore != null) {
        btnSeeMore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            launchCommentsActivity(true);
          }
        });
      }

      View btnShareFacebook = view.findViewById(R.id.player_btnShareFacebook);
      View btnShareTwitter = view.findViewById(R.id.player_btnShareTwitter);
      if (btnShareFacebook != null) {
        btnShareFacebook.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onShareOptionClick(getString(R.string.option_facebook));
          }
        });
      }
      if (btnShareTwitter != null) {
        btnShareTwitter.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onShareOptionClick(getString(R.string.option_twitter));
          }
        });
      }

      if ("hp".equalsIgnoreCase("okdiario")) {
        btnEditar = (Button)view.findViewById(R.id.btnEditarVideo);
        btnEditar.setOnClickListener(this);
      }

      // The video is not loaded yet when only its id was given
      if (video != null)
        Log.v("videoid", "" + video.id);
    }
  }

  /**
   * Requires video to be set, because video.id is read. btnComments passes false and btnSeeMore
   * passes true as the hide-keyboard extra.
   */
  private void launchCommentsActivity(Boolean hideKeyBoard) {
    Intent myIntent = new Intent(getActivity(), ActivityComments.class);
    myIntent.putExtra("VIDEO_ID", video.id);
    myIntent.putExtra("HIDE_KEYBOARD", hideKeyBoard);
    getActivity().startActivity(myIntent);
  }

  /**
   * Wires the listeners that depend on the loaded video and resets visibility. The chat list and
   * input are hidden, the description is shown, and the like button is shown only with an open
   * session. It runs from onCreateView when the video is already known, and from GetVideoTask
   * otherwise.
   */
  private void setupView(final View view) {
    if (view != null) {

      vuUserHeader.setUser(video.user);

      imageVideoWrapper.setOnClickListener(this);
      ivLike.setOnClickListener(this);

      ivUserImage.setOnClickListener(this);

      btnPlay.setOnClickListener(this);
      ivShowMore.setOnClickListener(this);
      buttonSend.setOnClickListener(this);

      btnPlay.bringToFront();

      isFullScreen = false;

      // Chat starts hidden, and onConfigurationChanged hides it again in landscape.
      boxChatComment.setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);

      ivShowMore.setVisibility(View.GONE);
      descriptionView.setVisibility(View.VISIBLE);

      if (relativeIcons != null && !"hp".equalsIgnoreCase("hp"))
        relativeIcons.setVisibility(View.GONE);

      if (btnSeeMore != null)
        btnSeeMore.setVisibility(View.GONE);

      if (!CynoraApplication.sessionOpened(this.getActivity())) {
        ivLike.setVisibility(View.GONE);
      } else
        ivLike.setVisibility(View.VISIBLE);

      // Shows the server count. The like tasks later change it by one on success.
      tvLikes.setText(String.valueOf(video.number_of_likes));

      if (privateIcon != null)
        privateIcon.setVisibility(video.isPrivate() ? View.VISIBLE : View.GONE);

    }
  }

  /**
   * stopPlayer runs first so that playback stops and the thumbnail and play button show again
   * before connectPlayerAndPusher replaces the surface and the player.
   */
  @Override
  public void onResume() {
    super.onResume();

    stopPlayer();
    connectPlayerAndPusher();
  }

  /**
   * Builds a fresh SurfaceView, controller and MediaPlayer on every call, removing the surface and
   * releasing the player of an earlier call (onResume, then the video loaded by id), so no two
   * SurfaceViews stack in the wrapper. The player only gets its display in surfaceCreated, once the
   * new surface exists.
   */
  private void connectPlayerAndPusher() {
    if (videoSurface != null)
      videoSurfaceWrapper.removeView(videoSurface);
    videoSurface = new SurfaceView(getActivity());
    videoSurfaceWrapper.addView(videoSurface,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Returning false leaves the touch unconsumed, so the surface's normal touch handling still
    // runs after the controller is shown.
    videoSurface.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        controller.show();
        return false;
      }
    });
    SurfaceHolder videoHolder = videoSurface.getHolder();
    // Registering this fragment means surfaceCreated will hand the new surface to the player once
    // it exists.
    videoHolder.addCallback(this);

    // A fresh controller for each surface. It is only given this fragment as media control and an
    // anchor in onPrepared.
    controller = new VideoControllerView(getActivity());

    if (pusher != null)
      pusher.connect();

    // Frees the previous player's native resources before the reference is overwritten.
    if (player != null)
      player.release();
    player = new MediaPlayer();
    // Returning true marks the error as handled. By the MediaPlayer contract, the completion
    // listener is then not called, and the thumbnail shows the not-available image instead.
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        imageVideoWrapper.setImageResource(R.drawable.video_not_available);
        imageVideoWrapper.setVisibility(View.VISIBLE);
        return true;
      }
    });

    // Lets the screen sleep again once playback reaches the end.
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        doForceScreenOn(false);
      }
    });

    if ("hp".equalsIgnoreCase("gooru")) {
      if (initVideo()) {
        btnPlay.setVisibility(View.GONE);
        imageVideoWrapper.setVisibility(View.GONE);
      } else {
        imageVideoWrapper.setImageResource(R.drawable.video_not_available);
        imageVideoWrapper.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onPause() {
    // Playback stops and the surface is removed whenever the screen leaves the foreground.
    // onResume rebuilds them.
    super.onPause();
    stopPlayer();

    if (pusher != null)
      pusher.disconnect();

  }

  /**
   * Fills the views from video and needs video and video.user to be non-null. For the live flag, a
   * duration of "00:00" gives live = 1, "03:12" gives 0, and a null or empty duration gives 1.
   */
  public void showData() {

    if (!TextUtils.isEmpty(video.duration))
      live = video.duration.equals("00:00") ? 1 : 0;
    else
      live = 1;

    if (tvDate != null)
      tvDate.setText(video.getDate(getActivity(), true));

    tvTitle.setText(video.title);
    if (descriptionView instanceof TextView) {
      if (!TextUtils.isEmpty(video.description)) {
        ((TextView)descriptionView).setTypeface(CynoraApplication.openSansLight);
        ((TextView)descriptionView).setText(video.description);
      } else {
        ((TextView)descriptionView).setTypeface(CynoraApplication.openSansItalic);
        ((TextView)descriptionView).setText(getResources().getString(R.string.no_descripcion));
      }
    }
    tvName.setText(video.user.getFullName());
    if ("hp".equalsIgnoreCase("gooru")) {
      tvTitlePosition.setText(video.user.username);
      videoDescription.setText(TextUtils.isEmpty(video.description) ? getResources().getString(
          R.string.no_descripcion) : video.description);
      videoDescription.setVisibility(View.VISIBLE);
    } else
      tvTitlePosition.setText(video.user.description);

    try {
      // Each image view shows its placeholder resource until the URL loads. The last argument is
      // the cache duration in milliseconds, so 60000 is one minute.
      UrlImageViewHelper.setUrlDrawable(imageVideoWrapper, video.thumbnail, R.drawable.empty, 60000L);
      UrlImageViewHelper.setUrlDrawable(ivUserImage, video.user.avatar, R.drawable.default_avatar,
          60000L);
    } catch (OutOfMemoryError e) {
      System.gc();
    }

    ivLike.setSelected(video.like);

    fileVideo = video.video;

    // A live video hides the thumbnail unless the session user owns it. With no session, or with a
    // session user whose id differs from video.user.id, the thumbnail is hidden. The owner keeps
    // seeing it.
    if (live == 1
        && (DataManager.sharedManager(getActivity()).getSessionUser() == null || video.user.id.intValue() != DataManager
            .sharedManager(getActivity()).getSessionUser().id.intValue()))
      imageVideoWrapper.setVisibility(View.GONE);

    if (!CynoraApplication.sessionOpened(this.getActivity())) {
      ivLike.setVisibility(View.INVISIBLE);
    }

    // Focusing the chat input moves the chat list over the header so the conversation stays
    // visible above the keyboard.
    etChatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
          bringChatToFront(true);
      }
    });

    // Loads the first page of comments each time the data is shown.
    new GetVideoCommentsTask().execute();
  }

  private void showReportAction(boolean visible) {
    if (mMenuitemReport != null)
      mMenuitemReport.setVisible(false);
    if (btnReport != null && !"hp".equalsIgnoreCase("okdiario"))
      btnReport.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Outside the first branch, it toggles the edit menu item. Before onCreateOptionsMenu has stored
   * that item, the call has no effect.
   */
  private void showEditAction(boolean visible) {
    if ("hp".equalsIgnoreCase("okdiario")) {
      if (visible)
        btnEditar.setVisibility(View.VISIBLE);
      else
        btnEditar.setVisibility(View.GONE);
    } else if (mMenuitemEdit != null)
      mMenuitemEdit.setVisible(visible);
  }

  /**
   * Picks the actions from the session. With no user, neither edit nor report is shown. For the
   * owner, edit is shown without report. For anyone else, report is shown without edit. Ids are
   * compared through intValue, so two different Integer objects with the same value still match.
   */
  private void visibilityPlayer() {
    if (DataManager.sharedManager(getActivity()).getSessionUser() == null) {
      showEditAction(false);
      showReportAction(false);
    } else if (video != null
        && video.user.id.intValue() == DataManager.sharedManager(getActivity()).getSessionUser().id.intValue()) {
      showEditAction(true);
      showReportAction(false);
    } else {
      showEditAction(false);
      showReportAction(true);
    }
  }

  /**
   * Returns false when there is no video URL or when any step throws. prepareAsync() returns at
   * once; onPrepared starts playback when the source is ready. setDataSource is only accepted once
   * per player, so a second call on the same player fails and returns false.
   */
  public boolean initVideo() {
    boolean initOk = false;
    if (fileVideo != null) {
      try {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listener is attached before prepareAsync so that the prepared callback cannot be
        // missed.
        player.setOnPreparedListener(this);
        player.setDataSource(getActivity(), Uri.parse(fileVideo));
        player.prepareAsync();
        initOk = true;
      } catch (Exception e) {
        e.printStackTrace();
        initOk = false;
      }
    }
    return initOk;
  }

  /**
   * Adds or clears FLAG_KEEP_SCREEN_ON on the host window. start sets it, while pause, completion,
   * stopPlayer and reporting clear it.
   */
  private void doForceScreenOn(Boolean force) {
    if (force)
      this.getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    else
      this.getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnEditarVideo:
        editarVideo();
        break;

      case R.id.btnReport:
        onReportVideoClick();
        break;

      // The thumbnail and play button are hidden while the video prepares; onPrepared starts it.
      // If preparation fails, the error listener may bring the thumbnail back; if it cannot even
      // begin, both come back at once.
      case R.id.play:
        btnPlay.setVisibility(View.GONE);
        imageVideoWrapper.setVisibility(View.GONE);
        if (!initVideo()) {
          btnPlay.setVisibility(View.VISIBLE);
          imageVideoWrapper.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.btn_like:
        // The like is optimistic: the flag and icon flip before the request. LikeVideoTask resets
        // to unliked on an error response, and both tasks set the final state on success. Without
        // a session the click does nothing.
        if (CynoraApplication.sessionOpened(this.getActivity())) {
          if (video.like) {
            video.like = false;
            ivLike.setSelected(false);
            (new UnlikeVideoTask()).execute();
          } else {
            video.like = true;
            ivLike.setSelected(true);
            (new LikeVideoTask()).execute();
          }
        }
        break;
      case R.id.btnShare:
        onShareClick();
        break;
      case R.id.player_user_image:
        Intent profileIntent = new Intent(getActivity(), ActivityProfile.class);
        profileIntent.putExtra("user", video.user);
        startActivity(profileIntent);
        break;
      case R.id.playerShowMoreIV:
        // Toggles the description, then sets the arrow's selected state from the new visibility,
        // so the two always agree.
        descriptionView.setVisibility((descriptionView.getVisibility() != View.VISIBLE) ? View.VISIBLE
            : View.GONE);
        ivShowMore
            .setSelected(descriptionView.getVisibility() == View.VISIBLE ? true : false);
        break;

      case R.id.chatinputSendTV:
        // Empty input is ignored. The field is cleared at once, and CommentTask puts the text back
        // if the server rejects it.
        if (etChatInput != null && !TextUtils.isEmpty(etChatInput.getText())) {
          CommentTask comment = new CommentTask();
          comment.execute(etChatInput.getText().toString());
          etChatInput.setText("");
        }
        break;
    }
  }

  /**
   * Any edit result sets 2001 on the host activity, so its caller can refresh. A "delete" flag
   * closes the player. Otherwise the edited title, description, category and roles are copied into video,
   * and the affected views are redrawn.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && requestCode == EDIT_VIDEO_REQUEST_CODE) {
      getActivity().setResult(Constants.RESULT_NEED_UPDATE);
      Bundle extras = data.getExtras();
      if (extras.getBoolean("delete"))
        getActivity().finish();
      else {
        Video videoEdited = extras.getParcelable("videoEdited");
        if (videoEdited != null) {
          if (video != null) {
            this.video.title = videoEdited.title;
            this.video.description = videoEdited.description;
            // The category is copied field by field into the existing object, so video.category
            // and videoEdited.category must both be non-null.
            this.video.category.id = videoEdited.category.id;
            this.video.category.name = videoEdited.category.name;
            this.video.roles = videoEdited.roles;
            tvTitle.setText(this.video.title);
            if (descriptionView instanceof TextView) {
              if (!TextUtils.isEmpty(this.video.description)) {
                ((TextView)descriptionView).setTypeface(CynoraApplication.openSansLight);
                ((TextView)descriptionView).setText(this.video.description);
              } else {
                ((TextView)descriptionView).setTypeface(CynoraApplication.openSansItalic);
                ((TextView)descriptionView).setText(getResources().getString(R.string.no_descripcion));
              }
            }
            if ("hp".equalsIgnoreCase("gooru")) {
              videoDescription.setText(TextUtils.isEmpty(this.video.description) ? getResources()
                  .getString(R.string.no_descripcion) : this.video.description);
              videoDescription.setVisibility(View.VISIBLE);
            }
            if (privateIcon != null)
              privateIcon.setVisibility(this.video.isPrivate() ? View.VISIBLE : View.GONE);
            String path_newthumbnail = extras.getString("path_newthumbnail");
            if (!TextUtils.isEmpty(path_newthumbnail) && imageVideoWrapper != null) {
              BitmapFactory.Options options = new BitmapFactory.Options();
              Bitmap bm = BitmapFactory.decodeFile(path_newthumbnail, options);

              // Only 90, 180 or 270 from Utils.getOrientation lead to a rotation. Any other value,
              // such as 0, keeps the bitmap as decoded.
              int orientacion = Utils.getOrientation(bm, path_newthumbnail);
              if (orientacion == 90 || orientacion == 180 || orientacion == 270)
                bm = Utils.rotateBitmap(bm, orientacion);
              imageVideoWrapper.setImageBitmap(bm);
            }
          }
        }

      }
    }
  }

  /**
   * This and the next two answers let the controller show pause and both seek buttons.
   */
  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public int getBufferPercentage() {
    return 0;
  }

  /**
   * Position, duration and playing state are read straight from the current player, which the
   * controller polls after onPrepared.
   */
  @Override
  public int getCurrentPosition() {
    return player.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return player.getDuration();
  }

  @Override
  public boolean isPlaying() {
    return player.isPlaying();
  }

  /**
   * After pausing, the screen may sleep again, and the edit and report actions are refreshed for
   * the session user.
   */
  @Override
  public void pause() {
    player.pause();
    doForceScreenOn(false);
    visibilityPlayer();

  }

  @Override
  public void seekTo(int pos) {
    player.seekTo(pos);
  }

  /**
   * Hides the thumbnail and play button, starts playback and keeps the screen on. A play is
   * reported to the server only when the position is 0 right after start. For example, resuming
   * from 12000 ms after a pause sends no report.
   */
  @Override
  public void start() {
    btnPlay.setVisibility(View.GONE);
    imageVideoWrapper.setVisibility(View.GONE);

    player.start();
    doForceScreenOn(true);

    if (player.getCurrentPosition() == 0) {
      (new PlayVideoTask()).execute();
    }
  }

  // SURFACE Y FULL SCREEN

  @Override
  public boolean isFullScreen() {
    return false;
  }

  /**
   * Forces the opposite orientation and toggles the user header, then resizes the video views. Two
   * seconds later, the orientation goes back to SENSOR so that turning the device works again. The
   * Runnable checks getActivity first because the screen may have closed during the delay.
   */
  @Override
  public void toggleFullScreen() {
    if (isFullScreen) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      vuUserHeader.setVisibility(View.VISIBLE);
      isFullScreen = false;
    } else {
      vuUserHeader.setVisibility(View.GONE);
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      isFullScreen = true;
    }

    changeSizebyOrientation();
    Handler handle = new Handler();
    handle.postDelayed(new Runnable() {

      @Override
      public void run() {
        // The screen may have been left within the delay
        if (getActivity() != null)
          getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

      }
    }, 2000);

  }

  /**
   * Sizes the container, wrapper, surface and thumbnail to the display width. The height is the
   * row-image dimension in portrait and the display height in landscape; any other orientation
   * leaves it at 0. For example, in landscape on a 1920 by 1080 display, all of them become 1920
   * by 1080. It needs player and controller to be set.
   */
  private void changeSizebyOrientation() {
    player.getVideoWidth();
    player.getVideoHeight();

    int deviceWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    int deviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

    if (videoSurface != null) {
      ViewGroup.LayoutParams containerParams = videoSurface.getLayoutParams();
      ViewGroup.LayoutParams containerParams1 = videoSurfaceContainer.getLayoutParams();
      ViewGroup.LayoutParams containerParams2 = videoSurfaceWrapper.getLayoutParams();
      ViewGroup.LayoutParams containerParams3 = imageVideoWrapper.getLayoutParams();
      btnPlay.getLayoutParams();
      int videoHeightFullScreen = 0;

      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        // portrait
        int imageHeight = (int)getResources().getDimension(R.dimen.home_row_image_height);
        videoHeightFullScreen = imageHeight;
      } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // landscape
        videoHeightFullScreen = deviceHeight;
      }

      containerParams1.width = deviceWidth;
      containerParams1.height = videoHeightFullScreen;

      containerParams.width = deviceWidth;
      containerParams.height = videoHeightFullScreen;

      containerParams2.width = deviceWidth;
      containerParams2.height = videoHeightFullScreen;

      containerParams3.width = deviceWidth;
      containerParams3.height = videoHeightFullScreen;

      videoSurfaceContainer.setLayoutParams(containerParams1);
      videoSurfaceWrapper.setLayoutParams(containerParams2);
      videoSurface.setLayoutParams(containerParams);


      // The thumbnail is resized only while it is visible. A hidden one keeps its old size until
      // it shows again and the next resize runs.
      if (imageVideoWrapper.getVisibility() == View.VISIBLE)
        imageVideoWrapper.setLayoutParams(containerParams3);

      // Lets the controller update its own full-screen state to match.
      controller.setFullScreen(isFullScreen);
    }
  }

  /**
   * The controller can only be anchored and shown once the player is prepared, because it reads
   * duration and position through this fragment. A video that gets ready after the screen was left
   * is not started; the resume shows the play button again.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    if (!isResumed())
      return;
    controller.setMediaPlayer(this);
    // The anchor is looked up in the activity's view tree by the container's id.
    controller.setAnchorView(((FrameLayout)getActivity().findViewById(R.id.videoSurfaceContainer)));
    controller.show();

    start();

  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
  }

  /**
   * Only at this point does the player get a display. Playback before this would have sound but no
   * picture.
   */
  @Override
  public void surfaceCreated(SurfaceHolder surfaceholder) {
    player.setDisplay(surfaceholder);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {

  }

  /**
   * Stops playback only if the player is playing, and lets the screen sleep. It then removes the
   * surface and nulls it, so the next connectPlayerAndPusher builds a new one. For the owner with
   * an open session, the edit action is shown again. The thumbnail and play button always come
   * back.
   */
  public void stopPlayer() {
    if (player != null && player.isPlaying())
      player.stop();
    doForceScreenOn(false);

    if (videoSurface != null) {
      videoSurfaceWrapper.removeView(videoSurface);
      videoSurface = null;
    }

    // The session check comes before getSessionUser is dereferenced, and ids are compared by
    // value.
    if (CynoraApplication.sessionOpened(this.getActivity()) && video != null
        && video.user.id.intValue() == DataManager.sharedManager(getActivity()).getSessionUser().id.intValue())
      showEditAction(true);
    imageVideoWrapper.setVisibility(View.VISIBLE);
    btnPlay.setVisibility(View.VISIBLE);
  }

  @Override
  @SuppressLint("NewApi")
  public void onConfigurationChanged(Configuration newConfig) {
    // In landscape, the status bar, action bar, user header and chat are hidden. In portrait, the
    // bars and header come back. The chat stays hidden until the input gets focus again. Either
    // way, the video views are then resized for the new orientation.
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape mode
      // SYSTEM_UI_FLAG_FULLSCREEN exists only from Jelly Bean on, so older devices use the
      // window's FLAG_FULLSCREEN instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        View decorView = getActivity().getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // The platform action bar is tried first. The support action bar is used only when an
        // AppCompatActivity has none.
        if (getActivity().getActionBar() != null)
          getActivity().getActionBar().hide();
        else if (getActivity() instanceof AppCompatActivity) {
          if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
          }
        }
      }
      vuUserHeader.setVisibility(View.GONE);
      isFullScreen = true;
      boxChatComment.setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);

    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait mode

      // Older devices clear full screen with FLAG_FORCE_NOT_FULLSCREEN. Newer ones reset the
      // system UI flags to visible.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      } else {
        View decorView = getActivity().getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
        if (getActivity().getActionBar() != null)
          getActivity().getActionBar().show();
        else if (getActivity() instanceof AppCompatActivity) {
          if (getActivity() instanceof AppCompatActivity) {
            if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
              ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            }
          }
        }

      }
      vuUserHeader.setVisibility(View.VISIBLE);
      isFullScreen = false;
    }

    changeSizebyOrientation();

  }

  // MENU ITEM

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Stores the menu and its edit and report items so later visibility changes can reach them.
    // Visibility then follows visibilityPlayer, except that a live video not owned by the session
    // user never offers edit. Without a session, both actions are hidden.
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_player, menu);
    mMenu = menu;
    mMenuitemEdit = mMenu.findItem(R.id.menuplayerEdit);
    mMenuitemReport = mMenu.findItem(R.id.menuplayerReport);

    if (video != null) {
      visibilityPlayer();
      if (live == 1
          && (DataManager.sharedManager(getActivity()).getSessionUser() == null || video.user.id.intValue() != DataManager
              .sharedManager(getActivity()).getSessionUser().id.intValue()))
        showEditAction(false);
    }
    if (!CynoraApplication.sessionOpened(this.getActivity())) {
      showEditAction(false);
      showReportAction(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean value = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        if (mIsChatOnFront)
          bringChatToFront(false);
        else {
          stopPlayer();
          getActivity().finish();
        }
        break;
      case R.id.menuplayerEdit:
        editarVideo();
        break;
      case R.id.menuplayerReport:
        onReportVideoClick();
        break;
      case R.id.menuplayerSearch:
        // Playback stops before search opens so that audio does not keep going behind the new
        // screen.
        if (player.isPlaying())
          player.stop();
        startActivity(new Intent(getActivity(), ActivitySearch.class));
        break;

      default:
        value = super.onOptionsItemSelected(item);
        break;
    }

    return value;
  }

  /**
   * Stops playback and opens the editor with the current video. Its result comes back through
   * onActivityResult under EDIT_VIDEO_REQUEST_CODE. The player must exist, because isPlaying is
   * called on it.
   */
  public void editarVideo() {
    if (player.isPlaying())
      player.stop();

    Intent intent = new Intent(getActivity(), ActivityEditarVideo.class);
    intent.putExtra("video", video);
    startActivityForResult(intent, EDIT_VIDEO_REQUEST_CODE);
  }

  // CHAT

  public boolean isChatOnFront() {
    return mIsChatOnFront;
  }

  /**
   * Moves the chat list by changing its BELOW rule. An anchor of 0 leaves it anchored to nothing,
   * so it rises over the header. Otherwise it goes back under playerContainerTopLL, with the
   * keyboard hidden and the input unfocused. requestLayout applies the new rule. Nothing changes,
   * including the flag, when the view, list or activity is gone.
   */
  public void bringChatToFront(boolean toFront) {
    if (getView() != null && getListView() != null && getActivity() != null) {
      if (toFront)
        ((RelativeLayout.LayoutParams)getListView().getLayoutParams()).addRule(
            RelativeLayout.BELOW, 0);
      else {
        Utils.hideSoftKeyboard(getActivity());
        ((RelativeLayout.LayoutParams)getListView().getLayoutParams()).addRule(
            RelativeLayout.BELOW, R.id.playerContainerTopLL);
        if (etChatInput != null)
          etChatInput.clearFocus();
      }

      mIsChatOnFront = toFront;
      getView().requestLayout();
    }
  }

  @Override
  public void onSubscriptionSucceeded(String channelName) {
    System.out.println("Subscribed!" + channelName);

  }

  @Override
  public void onEvent(String channelName, String eventName, String data) {
    Log.v("LISTENER PUSHER", "onEvent" + data);
    Log.v("LISTENER PUSHER", "channelName" + channelName);
    Log.v("LISTENER PUSHER", "eventName" + eventName);

    try {
      JSONObject json = new JSONObject(data);
      ChatComment comment = ChatComment.createByPUSHER(json);
      mChatComments.add(0, comment);
      refreshChatHandler.sendEmptyMessage(0);

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  // TASKS

  public void getVideo(Integer idVideo) {
    sweetProgressDialog = Dialogs.newProgressDialog(getActivity(),
        getResources().getString(R.string.please_wait), false);
    sweetProgressDialog.show();
    new GetVideoTask().execute(idVideo);
  }

  /**
   * Fetches the video on a background thread. On success, it applies it in a fixed order. The
   * video is stored first because every following call reads it. setupView and showData fill the
   * views, visibilityPlayer sets the actions, and connectPlayerAndPusher replaces the surface and
   * player built in onResume.
   */
  private class GetVideoTask extends AsyncTask<Integer, Integer, GetVideoResponse> {

    @Override
    protected GetVideoResponse doInBackground(Integer... params) {
      GetVideoRequest request = new GetVideoRequest(getActivity());
      return request.execute(params[0]);

    }

    @Override
    protected void onPostExecute(GetVideoResponse response) {
      hideSweetProgressDialog();
      // A null response or one with an error shows a readable message. A null error is passed when
      // there is no response at all.
      if (response == null || response.error != null)
        Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
            GetVideoResponse.getErrorHumanReadable(getActivity(), response == null ? null
                : response.error));
      else {
        // A response that is not successful and has no error only closes the progress dialog. A
        // response that arrives after the view is gone is dropped.
        if (response.success && getView() != null) {
          FragmentPlayer.this.video = response.video;
          setupView(getView());
          showData();
          visibilityPlayer();
          connectPlayerAndPusher();
        }
      }
    }
  }

  /**
   * Sends the unlike on a background thread. The count goes down only when success equals the
   * string "true", for example from 10 to 9, and the host activity is flagged for refresh.
   */
  private class UnlikeVideoTask extends AsyncTask<Object, Integer, UnlikeVideoResponse> {

    @Override
    protected UnlikeVideoResponse doInBackground(Object... params) {
      UnlikeVideoRequest request = new UnlikeVideoRequest(getActivity());
      return request.execute(video.id);
    }

    @Override
    protected void onPostExecute(UnlikeVideoResponse response) {
      // The screen may have been left while the request ran
      if (getActivity() == null)
        return;

      if (response != null && response.success.equals("true")) {
        video.number_of_likes--;
        tvLikes.setText(String.valueOf(video.number_of_likes));
        video.like = false;
        ivLike.setSelected(false);
        getActivity().setResult(Constants.RESULT_NEED_UPDATE);
      }
    }

  }

  /**
   * On an error response it shows the message and resets to unliked. When success equals "true",
   * the count rises by one, for example from 9 to 10, and the activity is flagged for refresh. The
   * two checks are independent.
   */
  private class LikeVideoTask extends AsyncTask<Object, Integer, LikeVideoResponse> {

    @Override
    protected LikeVideoResponse doInBackground(Object... params) {
      LikeVideoRequest request = new LikeVideoRequest(getActivity());
      return request.execute(video.id);
    }

    @Override
    protected void onPostExecute(LikeVideoResponse response) {
      // The screen may have been left while the request ran
      if (getActivity() == null)
        return;
      if (response == null || response.error != null) {
        Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
            LikeVideoResponse.getErrorHumanReadable(getActivity(), response == null ? null
                : response.error));
        video.like = false;
        ivLike.setSelected(false);
      }

      if (response != null && response.success.equals("true")) {
        video.number_of_likes++;
        tvLikes.setText(String.valueOf(video.number_of_likes));
        video.like = true;
        ivLike.setSelected(true);
        getActivity().setResult(Constants.RESULT_NEED_UPDATE);
      }
    }

  }

  /**
   * Tells the server the video was played. The response is ignored.
   */
  private class PlayVideoTask extends AsyncTask<Object, Integer, PlayVideoResponse> {

    @Override
    protected PlayVideoResponse doInBackground(Object... params) {
      PlayVideoRequest request = new PlayVideoRequest(getActivity());
      return request.execute(video.id);
    }

    @Override
    protected void onPostExecute(PlayVideoResponse response) {

    }

  }

  /**
   * Posts a comment with the session user's name and last name, so it needs a logged-in user. The
   * text is kept in a field so that onPostExecute can restore it on failure.
   */
  private class CommentTask extends AsyncTask<Object, Integer, WsResponse> {

    private String text;

    @Override
    protected WsResponse doInBackground(Object... params) {
      text = (String)params[0];
      CommentRequest request = new CommentRequest(getActivity());
      WsResponse response = request.execute(
          video.id,
          String.valueOf(DataManager.sharedManager(getActivity()).getSessionUser().name),
          String.valueOf(DataManager.sharedManager(getActivity()).getSessionUser().lastname),
          (String)params[0]);
      Log.v("CommentRequest", "video.id: " + video.id);
      Log.v("CommentRequest",
          "name: " + DataManager.sharedManager(getActivity()).getSessionUser().name);
      Log.v("CommentRequest",
          "lastname: " + DataManager.sharedManager(getActivity()).getSessionUser().lastname);
      Log.v("CommentRequest", "body: " + (String)params[0]);
      return response;
    }

    @Override
    protected void onPostExecute(WsResponse response) {
      Log.e("Mensaje", "enviado");
      Log.v("response", (response != null ? response.getResponseString() : null) + " ");
      if (response != null)
        response.getResponseString();
      // A comment the server did not take goes back into the input, and the user is told why.
      if (getActivity() != null && (response == null || !response.isSuccess())) {
        etChatInput.setText(text);
        Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
            WsResponse.getErrorHumanReadable(getActivity(), response == null ? null : response.error));
      }
      // The comment list is reloaded after every send, whether or not it succeeded.
      new GetVideoCommentsTask().execute();
    }
  }

  /**
   * Loads page 1 with up to NUM_COMMENTS comments and replaces the list in place so that the
   * adapter sees the change. With more than 3 comments, for example 4, the see-more button
   * appears. Nothing here hides it again.
   */
  private class GetVideoCommentsTask extends
      AsyncTask<Object, Integer, GetVideoCommentsResponse> {

    @Override
    protected GetVideoCommentsResponse doInBackground(Object... params) {
      GetVideoCommentsRequest request = new GetVideoCommentsRequest(getActivity());
      return request.execute(video.id, 1, NUM_COMMENTS);
    }

    @Override
    protected void onPostExecute(GetVideoCommentsResponse response) {
      if (response != null) {
        FragmentPlayer.this.mChatComments.clear();
        FragmentPlayer.this.mChatComments.addAll(response.comments);
        FragmentPlayer.this.mAdapterChat.notifyDataSetChanged();
        if (FragmentPlayer.this.mChatComments.size() > 3)
          if (btnSeeMore != null)
            btnSeeMore.setVisibility(View.VISIBLE);
      }

    }
  }

  /**
   * Only with an open session. The dialog shows the resource list of options, and the tapped
   * position is mapped back to its label, which onShareOptionClick matches.
   */
  private void onShareClick() {
    if (CynoraApplication.sessionOpened(this.getActivity())) {
      final List<String> options = Arrays.asList(getResources().getStringArray(
          R.array.share_dialog_list_options));
      if (options.size() > 0) {
        Dialogs.showListOptionsDialog(getActivity(), getString(R.string.share_dialog_title),
            options, new AdapterView.OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < options.size()) {
                  String option = options.get(position);
                  onShareOptionClick(option);
                }
              }
            });
      }
    }
  }

  private void onShareOptionClick(String option) {
    String description = this.video.description;
    String categoria = "";
    if (video.category != null)
      categoria = video.category.name;

    if (TextUtils.isEmpty(description))
      description = "";

    String shareContent = description + " @" + getString(R.string.app_name) + " " + categoria
        + " " + video.url;

    String twitterContent = this.video.title + " " + this.video.url + " @" + getString(R.string.twitter_username);

    if (getString(R.string.option_facebook).equalsIgnoreCase(option))
      shareOnFacebook(shareContent);
    else if (getString(R.string.option_twitter).equalsIgnoreCase(option))
      shareOnTwitter(twitterContent);
    else if (getString(R.string.option_email).equalsIgnoreCase(option))
      shareOnEmail(shareContent);
  }

  /**
   * Shares only when the host is a TyngoActivity. The progress dialog closes on every callback
   * outcome, and errors also show their message.
   */
  private void shareOnFacebook(String content) {
    if(getActivity() instanceof TyngoActivity) {
      showShareProgress();
      ShareController.getInstance().shareOnFacebook((TyngoActivity) getActivity(), this.video.title, content, this.video.url, new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
          hideShareProgress();
        }
  
        @Override
        public void onCancel() {
          hideShareProgress();
        }
  
        @Override
        public void onError(FacebookException error) {
          hideShareProgress();
          Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), error.getLocalizedMessage());
        }
      });
    }
  }

  /**
   * Also requires a TyngoActivity host. A duplicate-status failure gets its own message; any other
   * failure shows the exception's text.
   */
  private void shareOnTwitter(String content) {
    if(getActivity() instanceof TyngoActivity) {
      showShareProgress();
      ShareController.getInstance().shareOnTwitter((TyngoActivity) getActivity(), content, new com.twitter.sdk.android.core.Callback<Tweet>() {
        @Override
        public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
          hideShareProgress();
        }
  
        @Override
        public void failure(TwitterException exception) {
          hideShareProgress();
          if(ShareController.getInstance().isTwitterStatusDuplicated(exception)) {
            Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.error_twitter_status_duplicated));
          } else {
            Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), exception.getLocalizedMessage());
          }
        }
      });
    }
  }

  /**
   * Opens a mailto URI with the app name as subject and the encoded content as body, leaving the
   * recipient empty for the user to fill.
   */
  private void shareOnEmail(String content) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri data = Uri.parse("mailto:?subject=" + Uri.encode(getString(R.string.app_name)) + "&body="
        + Uri.encode(content));
    intent.setData(data);
    startActivity(intent);
  }

  /**
   * With a session, it stops playback and asks for confirmation. Yes runs denunciarVideo, and No
   * cancels the dialog. Without a session, it stops the player and opens the login screen instead.
   */
  private void onReportVideoClick() {
    if (CynoraApplication.sessionOpened(this.getActivity())) {

      if (player != null && player.isPlaying())
        player.stop();

      doForceScreenOn(false);
      SweetAlertDialog alert = Dialogs.newConfirmDialog(getActivity(), getString(R.string.app_name),
          getResources().getString(R.string.dialog_denunciar_video), new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

              denunciarVideo();
            }
          }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
              sweetAlertDialog.cancel();
            }
          }, getResources().getString(R.string.si), getResources().getString(R.string.no), -1);
      alert.show();

    } else {
      stopPlayer();
      startActivity(new Intent(getActivity(), InicioSesion.class));
    }
  }

  /**
   * Shows a blocking progress dialog and hands DoDenunciarVideoTask two callbacks. Each callback
   * dismisses the dialog and shows either the success or the failure message.
   */
  private void denunciarVideo() {
    final ProgressDialog progressDialog = ProgressDialog.show(FragmentPlayer.this.getActivity(),
        getString(R.string.app_name), getString(R.string.denunciando));
    new DoDenunciarVideoTask(getActivity(), video.id, new Callable<Object>() {
      @Override
      public Object call() {
        progressDialog.dismiss();
        Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
            getString(R.string.denuncia_ok));
        return null;
      }
    }, new Callable<Object>() {
      @Override
      public Object call() {
        progressDialog.dismiss();
        Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
            getString(R.string.denuncia_ko));
        return null;
      }
    });
  }
  
  /**
   * Creates and shows the dialog only if none is pending, so repeated shares do not stack dialogs.
   */
  private void showShareProgress() {
    if(shareProgress == null) {
      shareProgress = Dialogs.newProgressDialog(getActivity(), getString(R.string.share_progress_content), false);
      shareProgress.show();
    }
  }
  
  /**
   * Dismisses only a dialog that is still showing while the activity is not finishing. The field
   * is always cleared, so the next share creates a new dialog.
   */
  private void hideShareProgress() {
    if(shareProgress != null && shareProgress.isShowing() && !getActivity().isFinishing())
      shareProgress.dismiss();
    shareProgress = null;
  }
}
