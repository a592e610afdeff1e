/*
 * Edits or deletes one existing video, read from the "video" parcelable in the host activity's
 * intent, using the form and state inherited from SettingsVideoFragment. onActivityCreated fills
 * the inherited tags, roles, category, title and description from that video. The user can then
 * toggle privacy, pick a new thumbnail through a crop screen, or confirm a delete. Saving runs
 * EditVideoTask with the changed text plus category, base64 thumbnail, tags and role ids, and
 * deleting runs DeleteVideoTask. On success each task finishes the host activity with a result
 * intent; on failure it shows a message.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.adapter.SpinnerSettginsVideoCategoriasAdapter;
import com.cynora.core.app.ws.request.DeleteVideoRequest;
import com.cynora.core.app.ws.request.EditVideoRequest;
import com.cynora.core.app.ws.response.DeleteVideoResponse;
import com.cynora.core.app.ws.response.EditVideoResponse;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class EditVideoFragment extends SettingsVideoFragment implements View.OnClickListener {

	/**
	 * Request code for the crop screen; onActivityResult only handles this code.
	 */
	final public int CHANGE_FOTO_REQUEST_CODE = 2;

	private static final int RESULT_LOAD_IMAGE = 2;
	private ImageView imgThumbnail;
	private View btnDelete, btnThumbnail;
	private ImageView iconPrivate;
	private Video video;
	private String title;
	private String description;
	/**
	 * Server URL of the current thumbnail, loaded into imgThumbnail in onActivityCreated.
	 */
	private String oldThumbnail = "";
	/**
	 * Local file path of a picked image; it stays empty until a crop result arrives, and only a
	 * non-empty value is returned to the caller after a save.
	 */
	private String newThumbnail = "";
	/**
	 * Base64 of the picked bitmap after any rotation; it is sent on every save and stays empty if
	 * no image was picked.
	 */
	private String encodeThumbnail = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both operands of the next test are constants, so it always passes and mIsEdition ends up
		// false.
		mIsEdition = true;
		if ("hp".equalsIgnoreCase("hp"))
			mIsEdition = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.f_editar_video, container, false);

		imgThumbnail = (ImageView) view.findViewById(R.id.thumbnail);

		btnDelete = view.findViewById(R.id.edit_btn_delete);
		btnThumbnail = view.findViewById(R.id.edit_btn_image);

		btnDelete.setOnClickListener(this);
		btnThumbnail.setOnClickListener(this);
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap saves only after checkForm accepts the inherited form fields.
				if (checkForm())
					onClickOk();
			}
		});

		// The compared strings are different constants, so btnLiveDone keeps its layout
		// visibility.
		if ("hp".equalsIgnoreCase("okdiario"))
			view.findViewById(R.id.btnLiveDone).setVisibility(View.GONE);

		View btnPrivate = view.findViewById(R.id.edit_btn_private);
		// The privacy button may be absent from the layout, so iconPrivate can stay null and every
		// later use checks it.
		if (btnPrivate != null) {
			btnPrivate.setOnClickListener(this);
			iconPrivate = (ImageView) view.findViewById(R.id.edit_btn_private_icon);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getActivity().getIntent().getExtras();
		// Nothing below runs when the intent has no video, and the form then keeps its inherited
		// defaults.
		video = extras.getParcelable("video");
		if (video != null) {
			// tags are assigned before super.onActivityCreated runs; markRoles after it, which
			// otherwise leaves the default roles in place of the video's.
			tags = video.getTagsAsStrings();
			if (iconPrivate != null)
				iconPrivate.setSelected(video.isPrivate());
			super.onActivityCreated(savedInstanceState);
			markRoles = video.roles;

			// categoria_id keeps the video's own id if the adapter lookup below fails; a found
			// entry then supplies both id and name.
			categoria_id = video.category.id;
			

			// Id 0 selects the spinner's first entry; any other id is looked up, and a result of
			// -1 leaves the spinner unchanged.
			if (video.category.id == 0) {
				spinnerCategories.setSelection(0);
			} else {
				if(spinnerCategories.getAdapter() instanceof SpinnerSettginsVideoCategoriasAdapter){
					int pos = ((SpinnerSettginsVideoCategoriasAdapter)spinnerCategories.getAdapter()).getPosOfId(video.category.id);
					if(pos != -1){
						spinnerCategories.setSelection(pos);
						
						Object object = ((SpinnerSettginsVideoCategoriasAdapter) spinnerCategories.getAdapter()).getItem(pos);
						if (object instanceof Categoria) {
							categoria_name = ((Categoria) object).name;
							categoria_id = ((Categoria) object).id;
						}
					}
						
				}
			}

			title = video.title;
			oldThumbnail = video.thumbnail;
			description = video.description;

			UrlImageViewHelper.setUrlDrawable(imgThumbnail, oldThumbnail);

			txtTituloVideo.setText(title);
			txtDescription.setText(description);
			// Places the cursor after the last character of the prefilled title.
			txtTituloVideo.setSelection(txtTituloVideo.getText().length());

			if (TextUtils.isEmpty(description))
				txtDescription.setHint(R.string.descripcion_hint);

			hideSweetProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn_private:
			onClickButtonPrivate();
			break;

		case R.id.edit_btn_image:
			// The constant comparison is false, so the crop screen opens in rectangle mode and its
			// result returns under CHANGE_FOTO_REQUEST_CODE.
			if ("hp".equalsIgnoreCase("okdiario")) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			} else {
				Intent i = new Intent(getActivity(), EditarFotoPerfil.class).putExtra("crop_mode", EditarFotoPerfil.CROP_IMAGE_RECTANGLE);
				startActivityForResult(i, CHANGE_FOTO_REQUEST_CODE);
			}
			break;

		case R.id.edit_btn_delete:
			SweetAlertDialog alert = Dialogs.newConfirmDialog(getActivity(), getString(R.string.app_name), getResources().getString(R.string.eliminar_video), new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					// The progress dialog is stored in the inherited field so that DeleteVideoTask
					// can close it through hideSweetProgressDialog.
					sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getResources().getString(R.string.eliminando_video), false);
					sweetProgressDialog.show();
					new DeleteVideoTask().execute();
					sweetAlertDialog.cancel();
				}
			}, new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			}, getResources().getString(R.string.si), getResources().getString(R.string.no), -1);

			alert.show();
			break;
		}
	}

	private class DeleteVideoTask extends AsyncTask<Object, Integer, DeleteVideoResponse> {
		@Override
		protected DeleteVideoResponse doInBackground(Object... params) {
			DeleteVideoRequest deleteVideo = new DeleteVideoRequest(getActivity());
			return deleteVideo.execute(video.id);
		}

		@Override
		protected void onPostExecute(DeleteVideoResponse result) {
			hideSweetProgressDialog();
			// Success requires the response's success field to be the exact string "true"; a null
			// response counts as failure.
			if (result != null && result.success.equals("true")) {
				Toast.makeText(getActivity(), getString(R.string.video_borrado), Toast.LENGTH_LONG).show();
				Intent i = new Intent();
				// The "delete" extra, sent with RESULT_OK, tells the caller the video no longer
				// exists.
				i.putExtra("delete", true);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), getString(R.string.video_no_borrado), Toast.LENGTH_LONG).show();
			}
		}
	}

	private class EditVideoTask extends AsyncTask<Object, Integer, EditVideoResponse> {
		@Override
		protected EditVideoResponse doInBackground(Object... params) {
			EditVideoRequest editVideo = new EditVideoRequest(getActivity());
			// The casts follow the argument order passed in onClickOk: title, description,
			// category id, thumbnail, tags, role ids.
			return editVideo.execute(video.id, (String) params[0], (String) params[1], (Integer) params[2], (String) params[3], (ArrayList) params[4] ,(ArrayList) params[5]);
		}

		@Override
		protected void onPostExecute(EditVideoResponse result) {

			hideSweetProgressDialog();

			if (result != null && result.success.equals("true")) {
				Toast.makeText(getActivity(), getString(R.string.video_actualizado), Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				// The returned video is rebuilt from the form as it stands when the response
				// arrives, not from the server reply.
				Video videoEdited = generateVideoObjectFromForm();
				intent.putExtra("videoEdited", videoEdited);
				
				if (!TextUtils.isEmpty(newThumbnail)) {
					intent.putExtra("path_newthumbnail", newThumbnail);
				}
				
				// RESULT_FIRST_USER keeps this outcome distinct from the RESULT_OK sent after a
				// delete.
				getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
				getActivity().finish();
			} else
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), EditVideoResponse.getErrorHumanReadable(getActivity(), (result) == null ? null : result.error));
		}
	}


	/**
	 * Toggles privacy. Making the video private replaces all marked roles with the first private
	 * role in CynoraApplication.parentRoles, and nothing changes if there is none. Making it
	 * public clears every role.
	 */
	private void onClickButtonPrivate() {

		if (!Role.hasPrivate(markRoles)) {

			Role privateRole = null;
			// The first private role in parentRoles is the one used, and the loop stops there.
			for (Role role : CynoraApplication.parentRoles)
				if (role.isPrivate()) {
					privateRole = role;
					break;
				}

			if (privateRole != null) {
				markRoles.clear();
				markRoles.add(privateRole);
				if (iconPrivate != null)
					iconPrivate.setSelected(true);
			}

		} else {

			markRoles.clear();
			if (iconPrivate != null)
				iconPrivate.setSelected(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;
		if (data != null)
			extras = data.getExtras();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CHANGE_FOTO_REQUEST_CODE:
					if (extras != null) {
						// The crop screen returns the saved file path under "path"; the file is
						// decoded at full size because the options are left at their defaults.
						newThumbnail = extras.getString("path");
						imgThumbnail.setImageBitmap(null);
						Bitmap bm = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						bm = BitmapFactory.decodeFile(newThumbnail, options);
						int orientacion = Utils.getOrientation(bm, newThumbnail);

						// Only rotations of 90, 180 or 270 degrees are applied; any other value,
						// such as 0, keeps the bitmap as decoded.
						if (orientacion == 90 || orientacion == 180 || orientacion == 270) {
							bm = Utils.rotateBitmap(bm, orientacion);
						}

						imgThumbnail.setImageBitmap(bm);

						// The base64 string is built from the rotated bitmap, so the upload
						// matches what the preview shows.
						encodeThumbnail = Utils.imageTobase64(bm);
					}
					break;
			}
		}
	}

	/**
	 * An unchanged title or description is sent as null. Both are compared with the video's own
	 * values on every tap, so a tap after a failed save sends the change again.
	 */
	public void onClickOk() {
		String newTitle, newDescription;
		if (txtTituloVideo.getText().toString().equals(title))
			newTitle = null;
		else
			newTitle = txtTituloVideo.getText().toString();

		if (txtDescription.getText().toString().equals(description))
			newDescription = null;
		else
			newDescription = txtDescription.getText().toString();

		sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getString(R.string.actualizando_video), false);
		sweetProgressDialog.show();
		// Tags and role ids are sent in full on every save, while an untouched thumbnail is sent
		// as the empty encodeThumbnail.
		new EditVideoTask().execute(newTitle, newDescription, categoria_id, encodeThumbnail, tags, Video.getIDsRoles(markRoles));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// None of these constant comparisons match, so menu_edit_video is the menu inflated.
		if ("hp".equalsIgnoreCase("okdiario") || "hp".equalsIgnoreCase("sek") || "hp".equalsIgnoreCase("teachstream"))
			inflater.inflate(R.menu.menu_save, menu);
		else
			inflater.inflate(R.menu.menu_edit_video, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both save items report the event as handled even when checkForm rejects the form.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menuDone:
			if (checkForm())
				onClickOk();
			break;
		case R.id.menuSave:
			if (checkForm())
				onClickOk();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
}
