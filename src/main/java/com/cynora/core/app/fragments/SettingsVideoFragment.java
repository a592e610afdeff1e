/*
 * Holds the shared settings form for a video: title, description, category, audience roles and
 * tags, plus a check of the form and its conversion into a Video. onCreate reads the session
 * user's p_audience flag to decide whether the audience picker is shown. inflateView wires the
 * widgets once the activity exists. The spinner listener, the roles activity result and the tag
 * callbacks keep categoria_id, categoria_name, markRoles and tags current. Subclasses call
 * checkForm before generateVideoObjectFromForm, which copies that state into a new Video.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivitySetVideoRoles;
import com.cynora.core.app.adapter.SpinnerSettginsVideoCategoriasAdapter;
import com.cynora.core.app.component.MultiLineEditTextActionDone;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Numbers;

import java.util.ArrayList;

import z.lib.view.Tag.OnTagClickListener;
import z.lib.view.Tag.OnTagDeleteListener;
import z.lib.view.Tag.Tag;
import z.lib.view.Tag.TagView;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class SettingsVideoFragment extends TyngoFragment implements
        OnTagClickListener,
        OnTagDeleteListener {

    /**
     * Request codes that onActivityResult uses to tell a roles result from a tags result;
     * subclasses must pick different codes.
     */
    static final int REQUEST_ROLES = 212;
    static final int REQUEST_TAGS = 132;

    protected EditText txtTituloVideo;
    protected View iconCheckmark;
    /**
     * Null means no category is chosen, and checkForm then rejects the form; only the spinner
     * listener sets it.
     */
    protected Integer categoria_id;
    protected MultiLineEditTextActionDone txtDescription;
    protected String categoria_name;
    /**
     * Roles chosen as audience; sent to and returned from ActivitySetVideoRoles, and later placed
     * into the Video as the same list object.
     */
    protected ArrayList<Role> markRoles;
    /**
     * Tag texts in the order they were added; the tag at view position p is kept here at index p -
     * 2.
     */
    protected ArrayList<String> tags = new ArrayList<String>();
    protected TextView tvAudiences;
    protected TagView tagGroup;
    Spinner spinnerCategories;
    protected View buttonRoles;
    /**
     * Set in onCreate; decides whether the audience views are wired and whether checkForm requires
     * roles.
     */
    protected boolean mShowAudience;
    /**
     * Stays false in this class; it is passed to the category adapter, and in one audience branch
     * it keeps existing roles instead of starting an empty list.
     */
    protected boolean mIsEdition = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts every new form without a category until the spinner reports one.
        categoria_id = null;
        // p_audience is a Boolean, so it is null-checked before it is unboxed; unboxing a null
        // would throw.
        if (DataManager.sharedManager(getActivity())
                .getSessionUser().p_audience != null && DataManager.sharedManager(getActivity())
                .getSessionUser().p_audience && !"hp".equalsIgnoreCase("gooru")) {
            mShowAudience = true;
        } else {
            mShowAudience = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because inflateView needs both the fragment view and
        // the activity, where the description field is looked up.
        inflateView(getView());
    }

    /**
     * Binds the views and picks one of three audience setups. With mShowAudience set, a tap opens
     * the roles activity. In the second branch markRoles starts empty unless the form is an edit.
     * Otherwise markRoles takes the default subroles of CynoraApplication.parentRoles and the
     * audience section is hidden.
     */
    protected void inflateView(View v) {
        txtTituloVideo = (EditText) v.findViewById(R.id.txtTituloVideo);
        txtTituloVideo.setTypeface(CynoraApplication.openSansRegular);

        spinnerCategories = (Spinner) v.findViewById(R.id.spinnerCategories);
        SpinnerSettginsVideoCategoriasAdapter adapter = new SpinnerSettginsVideoCategoriasAdapter(getActivity(), mIsEdition);
        spinnerCategories.setAdapter(adapter);
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 counts as no choice and clears both fields, so checkForm asks for a
                // category. Picking the row at position 2 stores that Categoria's id and name.
                if (position == 0){
                    categoria_name = null;
                    categoria_id = null;
                }else{
                    Categoria cat = (Categoria) parent.getItemAtPosition(position);
                    categoria_name = cat.name;
                    categoria_id = cat.id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Looked up on the activity rather than on v, so this field must be part of the activity's
        // layout.
        txtDescription = (MultiLineEditTextActionDone) getActivity().findViewById(R.id.txtDescription);
        txtDescription.setTypeface(CynoraApplication.openSansRegular);


        if(mShowAudience) {
            tvAudiences = (TextView) v.findViewById(R.id.tv_audience);
            buttonRoles = v.findViewById(R.id.view_compount_audiencies);
            iconCheckmark = v.findViewById(R.id.imageViewCheckMark);
            // Shows the checkmark only when roles are already set; a null or empty list leaves it
            // invisible.
            iconCheckmark.setVisibility(markRoles == null || markRoles.size() == 0 ? View.INVISIBLE : View.VISIBLE);

            if ("hp".equalsIgnoreCase("sek") || "hp".equalsIgnoreCase("teachstream"))
                iconCheckmark.setVisibility(View.VISIBLE);

            buttonRoles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current roles go out as the preselection; the answer comes back in
                    // onActivityResult under REQUEST_ROLES.
                    startActivityForResult(new Intent(getActivity(), ActivitySetVideoRoles.class)
                            .putExtra(ActivitySetVideoRoles.PARAM_MARK_ROLES, markRoles), REQUEST_ROLES);
                }
            });
        }else if("hp".equalsIgnoreCase("gooru")){
            if(!mIsEdition)
                markRoles = new ArrayList<Role>();
        }else{
            // The audience is not asked for here, so the default subroles are used and the section
            // is hidden.
            markRoles = Role.getAllsubrolesDefaults(CynoraApplication.parentRoles);
            v.findViewById(R.id.view_audiencies).setVisibility(View.GONE);
        }

        // The tag section is hidden in all three setups.
        v.findViewById(R.id.view_tags).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves roles and tags unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ROLES) {
                // Replaces the list outright. A null or empty result either hides the checkmark or
                // resets the label text, depending on the literal check below.
                markRoles = data.getParcelableArrayListExtra(ActivitySetVideoRoles.PARAM_MARK_ROLES);
                if (markRoles != null && markRoles.size() > 0) {
                    iconCheckmark.setVisibility(View.VISIBLE);
                    if ("hp".equalsIgnoreCase("sek") || "hp".equalsIgnoreCase("teachstream"))
                        tvAudiences.setText(getActivity().getResources().getString(R.string.audiencia_seleccionada));
                } else {
                    if(!"hp".equalsIgnoreCase("sek") && !"hp".equalsIgnoreCase("teachstream"))
                        iconCheckmark.setVisibility(View.INVISIBLE);
                    else
                        tvAudiences.setText(getActivity().getResources().getString(R.string.elige_audiencia));
                }
            } else if (requestCode == REQUEST_TAGS) {
                // The tag view is rebuilt from scratch: it is cleared, each returned tag is added
                // as neither selectable nor deletable, and then a " + " tag is appended last.
                tags = data.getStringArrayListExtra("PARAM_TAGS");

                tagGroup.removeAll();

                if (tags != null && tags.size() != 0) {
                    for (String tagSTR : tags) {
                        Tag tagAux = new Tag(tagSTR, getResources().getColor(R.color.color_fields_settings_video));
                        tagAux.isSelectable = false;
                        tagAux.isDeletable = false;
                        tagGroup.addTag(tagAux);
                    }
                }

                Tag tag = new Tag(" + ",  getResources().getColor(R.color.color_fields_settings_video));
                tag.isSelectable = false;
                tag.isDeletable = false;
                tagGroup.addTag(tag);
            }
        }
    }

    /**
     * Checks the title, then the category, then the roles, but roles only when the picker is
     * shown. It alerts about the first missing field and returns false; it returns true only when
     * every check passes.
     */
    protected boolean checkForm(){
        boolean result = false;
        if(TextUtils.isEmpty(txtTituloVideo.getText().toString()))
            Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_titulo));
        else if(Numbers.isEmpty(categoria_id))
            Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_categ));
        else if(mShowAudience && (markRoles == null || markRoles.size() == 0)) {
            // This literal comparison decides which of the two roles messages is shown.
            if("hp".equals("golive")) {
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_roles_2));
            } else {
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_roles));
            }
        }
         else
            result = true;
        return result;
    }

    /**
     * Copies the current field values into a new Video. category must already exist on a new
     * Video, because its fields are written directly.
     */
    protected Video generateVideoObjectFromForm(){
        Video video = new Video();
        video.category.id = categoria_id;
        video.category.name = categoria_name;
        video.title = txtTituloVideo.getText().toString();
        video.description = txtDescription.getText().toString();
        video.roles = markRoles;
        return video;
    }

    @Override
    public void onTagClick(Tag tag, int position) {
        // Position 1 with the " + " text opens the add dialog. Any other click removes that tag
        // from the view and removes index position - 2 from tags; for example, a click at position
        // 3 removes tags[1].
        if(position == 1 && tag.text.equals(" + ")) {
            showAddTagDialog();
        } else {
            tagGroup.remove(position);
            tags.remove(position-2);
        }
    }

    @Override
    public void onTagDeleted(TagView view, Tag tag, int position) {
        // Uses the same index mapping as a click: deleting view position 4 removes tags[2].
        tagGroup.remove(position);
        tags.remove(position-2);
    }

    /**
     * Cancel only closes the dialog. OK adds the typed text to the view and to tags together,
     * keeping the two in step.
     */
    private void showAddTagDialog() {
        SweetAlertDialog alert = Dialogs.newEditTextDialog(getActivity(), getString(R.string.app_name), getResources().getString(R.string.add_tag), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                String newTag = sweetAlertDialog.getEditTextText();
                addNewTag(newTag);
                tags.add(newTag);
                sweetAlertDialog.cancel();
            }
        }, getResources().getString(android.R.string.cancel), getResources().getString(android.R.string.ok), -1);

        alert.show();
    }

    /**
     * Unlike tags restored from a result, a tag added here can be deleted. Its text, border and
     * delete mark share one color, and its corners have a radius of 20.
     */
    private void addNewTag(String text) {
        Tag tagAux = new Tag(text, getResources().getColor(R.color.color_fields_settings_video));
        tagAux.isDeletable = true;
        tagAux.isSelectable = false;
        tagAux.tagTextColor = Color.parseColor("#938F8F");
        tagAux.radius = 20f;
        tagAux.layoutBorderSize = 1f;
        tagAux.layoutBorderColor = Color.parseColor("#938F8F");
        tagAux.deleteIndicatorColor = Color.parseColor("#938F8F");
        tagGroup.addTag(tagAux);
    }
}
