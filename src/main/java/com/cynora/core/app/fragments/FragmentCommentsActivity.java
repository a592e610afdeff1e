/*
 * Shows and posts comments for one video, whose id and keyboard setting come from the host
 * ActivityComments. GetVideoCommentsTask loads the comment list into the adapter when the view is
 * created and again after every post attempt. CommentTask sends a new comment with the session
 * user's name and last name. A Pusher client subscribes to a channel named after the video id; it
 * is connected when the fragment resumes and disconnected when it pauses.
 */
package com.cynora.core.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityComments;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.adapter.AdapterChatFull;
import com.cynora.core.app.fragments.generics.FragmentLV;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.CommentRequest;
import com.cynora.core.app.ws.request.GetVideoCommentsRequest;
import com.cynora.core.app.ws.response.GetVideoCommentsResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.util.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class FragmentCommentsActivity extends FragmentLV implements ChannelEventListener {

	private Pusher pusher;
	
	/**
	 * Passed with 1 to the comments request, so each fetch asks for the same fixed amount.
	 */
	private final Integer NUM_COMMENTS = 40;
	private List<ChatComment> mChatComments;
	private AdapterChatFull mAdapterChat;
	private View buttonSend;
	private EditText etChatInput;
	/**
	 * Set from the host activity in onCreateView; every request and the Pusher channel name use
	 * it.
	 */
	private int videoID = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_activity_comments, container, false);
		videoID = ((ActivityComments) getActivity()).getVideoID();
		if (((ActivityComments) getActivity()).getHideKeyboard())
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setListView((ListView) view.findViewById(R.id.playerChat));
		etChatInput = (EditText) view.findViewById(R.id.chatinputInputET);
		// The task starts before mChatComments exists, but its onPostExecute runs on the main
		// thread after this method returns, so the list is set by then.
		new GetVideoCommentsTask().execute();

		pusher = new Pusher("YOUR_PUSHER_KEY");
		// The channel name is the video id as a string, and "new_message" is the only event bound.
		pusher.subscribe(String.valueOf(videoID), this, "new_message");

		mChatComments = new ArrayList<ChatComment>();

		// AdapterChatFull
		mAdapterChat = new AdapterChatFull(getActivity(), mChatComments);

		// Call the button
		buttonSend = view.findViewById(R.id.chatinputSendTV);

		setListAdapter(mAdapterChat);

		if (pusher != null)
			pusher.connect();

		buttonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a session the login screen opens. Empty input is ignored. The text is
				// handed to the task before the field is cleared.
				if (!CynoraApplication.sessionOpened(getActivity()))
					startActivity(new Intent(getActivity(), InicioSesion.class));
				else if (etChatInput != null && !TextUtils.isEmpty(etChatInput.getText())) {
					// The text is read with toString before the field is cleared, so clearing it
					// does not change what the task sends.
					CommentTask comment = new CommentTask();
					comment.execute(etChatInput.getText().toString());
					Log.v("Comentario enviado: ", etChatInput.getText().toString());

					// Resetea el text a vacío
					etChatInput.setText("");
				}
			}
		});

		return view;
	}

	private class CommentTask extends AsyncTask<Object, Integer, WsResponse> {

		private String text;

		protected WsResponse doInBackground(Object... params) {
			// The text is kept in a field so onPostExecute can put it back if the post fails.
			text = (String) params[0];
			CommentRequest commentRequest = new CommentRequest(getActivity());
			// String.valueOf turns a null name or last name into the text "null" rather than
			// failing.
			WsResponse response = commentRequest.execute(videoID, String.valueOf(DataManager.sharedManager(getActivity()).getSessionUser().name), String.valueOf(DataManager.sharedManager(getActivity()).getSessionUser().lastname), (String) params[0]);
			Log.v("Comentario enviado2: ", (String) params[0]);
			return response;
		}

		protected void onPostExecute(WsResponse response) {

			Log.e("Mensaje", "enviado");

			if (response != null) {
				response.getResponseString();
			}
			// A comment the server did not take goes back into the input, and the user is told why.
			if (getActivity() != null && (response == null || !response.isSuccess())) {
				etChatInput.setText(text);
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
						WsResponse.getErrorHumanReadable(getActivity(), response == null ? null : response.error));
			}
			// The list is fetched again after every attempt, whether the post succeeded or failed.
			new GetVideoCommentsTask().execute();
		}

	}

	private class GetVideoCommentsTask extends AsyncTask<Object, Integer, GetVideoCommentsResponse> {

		@Override
		protected GetVideoCommentsResponse doInBackground(Object... params) {
			GetVideoCommentsRequest request = new GetVideoCommentsRequest(getActivity());
			return request.execute(videoID, 1, NUM_COMMENTS);
		}

		@Override
		protected void onPostExecute(GetVideoCommentsResponse result) {
			// Each fetch replaces the whole list; a null result keeps the comments already shown.
			if (result != null) {
				mChatComments.clear();
				mChatComments.addAll(result.comments);
				mAdapterChat.notifyDataSetChanged();
			}
		}
	}

	/* Cuando se muestra se conecta al socket pusher */
	@Override
	public void onResume() {
		super.onResume();
		// This connects again each time the fragment resumes, to match the disconnect in onPause.
		if (pusher != null)
			pusher.connect();
	}

	/* Cuando se Oculta se desconecta del socket pusher */
	@Override
	public void onPause() {
		super.onPause();
		if (pusher != null)
			pusher.disconnect();
	}

	@Override
	public void onSubscriptionSucceeded(String channelName) {

	}

	@Override
	public void onEvent(String channelName, String eventName, String data) {

	}

}
