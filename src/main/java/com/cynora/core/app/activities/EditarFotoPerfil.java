/*
 * Lets the user take a photo or pick one from the gallery, crops it, and returns the cropped
 * file's path as the activity result. onResume builds one CameraView inside the camera panel and
 * starts it. onPause, back, cancel and leaving the app stop it. A shot arrives in
 * mCallback.onPictureTaken, which downsamples it, rotates it, writes it as a JPEG under the public
 * Pictures folder, keeps its path in filename and registers it with MediaStore. Accept, or the
 * done menu item, crops that file, and a gallery pick goes through the same crop step.
 * onActivityResult sends the crop result to handleCrop, which returns the path in the "path"
 * extra.
 */
package com.cynora.core.app.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.cameraview.CameraView;
import com.soundcloud.android.crop.Crop;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.component.camera.DrawingView;
import com.cynora.core.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * View para editar la foto de perfil
 */
public class EditarFotoPerfil
        extends TyngoActivity
        implements
        View.OnClickListener,
        Animation.AnimationListener
        {

  /**
   * Crop modes read from the "crop_mode" extra. beginCrop treats 0 as square and every other
   * value, 1 included, as 16:9.
   */
  public static final int CROP_IMAGE_RECTANGLE = 1;
  public static final int CROP_IMAGE_SQUARE = 0;
  boolean publishPermissions = false;
  public boolean isError = false;
  private static final String TAG = "EditarFotoPerfil";

  private LinearLayout panelCameraWrapper;
  private RelativeLayout panelParent;
  /**
   * isExitApp is set true by onUserLeaveHint and reset to false in onCreate and when the camera
   * view is first built.
   */
  public String videoURI;
  public Boolean isExitApp;
  private Button btn_aceptar, btn_cancelar;
  private LinearLayout cam;
  private ImageButton btnFoto;
  private ImageButton btnFlash;
  private ImageButton btnCameraSecondary;
  private ImageView btnGaleria;
  private Handler mBackgroundHandler;
  private CameraView cameraView;
  private DrawingView drawingView;
  private Animation animBlink;
  private int mCurrentFlash;
  /**
   * Path of the last JPEG written by mCallback. A failed write in mCallback sets it to null, and
   * onSaveClick cancels while it is empty or null.
   */
  private String filename;
  /**
   * Holds the rotated capture only while it is being written, and is cleared after a successful
   * save.
   */
  Bitmap rotatedBmp;
  /**
   * True while the front camera is chosen. It blocks the flash toggle and makes the capture
   * callbacks rotate the image 180 degrees.
   */
  private Boolean cameraSecondaryActive;

  /**
   * VARIABLE DE TIPO DE CORTE DE IMAGEN
   */
  private int mTypeCrop;

  /**
   * REQUEST CODE PARA CARGAR LA IMAGEN DE LA GALERIA
   */
  private static final int RESULT_LOAD_IMAGE = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Set before super.onCreate, so both already hold these values when the inherited onCreate
    // runs.
    boolSavePantalla = false;
    isExitApp = false;
    super.onCreate(savedInstanceState);

    /**
     * SI LLEGA UN TIPO DE CORTE LO SETEA
     */
    if (getIntent() != null) {
      // A missing extra falls back to square cropping. The mode stays fixed for the activity's
      // lifetime and is passed to every beginCrop call.
      mTypeCrop = getIntent().getIntExtra("crop_mode", CROP_IMAGE_SQUARE);
    }

    CynoraApplication.cameraOrientation = "portrait";

    setContentView(R.layout.editar_foto_perfil);
    // Runs after setContentView because lastImg looks up btnGaleria in the inflated layout.
    this.lastImg();
    animBlink = AnimationUtils.loadAnimation(this, R.anim.focus_blink);
    animBlink.setAnimationListener(this);

    this.cam = (LinearLayout) findViewById(R.id.cam);
    // This indicator is only a placeholder; each touchFocus call replaces it with a new one.
    this.drawingView = new DrawingView(this);

    this.btn_aceptar = (Button) findViewById(R.id.btn_aceptar);
    this.btn_cancelar = (Button) findViewById(R.id.btn_cancelar);

    this.panelParent = (RelativeLayout) findViewById(R.id.parent_layout);
    this.btnGaleria = (ImageView) findViewById(R.id.btnGaleria);
    this.btnFlash = (ImageButton) findViewById(R.id.btnFlash);
    this.btnCameraSecondary = (ImageButton) findViewById(R.id.btnCameraSecondary);
    this.btnFoto = (ImageButton) findViewById(R.id.btn_foto);
    this.panelCameraWrapper = (LinearLayout) findViewById(R.id.editarFotoPanelCameraWrapper);

    btnFoto.setOnClickListener(this);
    panelCameraWrapper.setOnClickListener(this);

    this.btnFlash.setOnClickListener(this);
    this.btnCameraSecondary.setOnClickListener(this);
    this.btnGaleria.setOnClickListener(this);

    this.btn_aceptar.setOnClickListener(this);
    this.btn_cancelar.setOnClickListener(this);
    this.cam.setOnClickListener(this);

    // Starts on the assumption that the rear camera is active, so the flash toggle is enabled.
    cameraSecondaryActive = false;

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_edit_photo, menu);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    stopCamera();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The handler thread only exists if getBackgroundHandler was called. quitSafely, available
    // from API 18, lets messages already due run first; older versions fall back to quit.
    if (mBackgroundHandler != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        mBackgroundHandler.getLooper().quitSafely();
      } else {
        mBackgroundHandler.getLooper().quit();
      }
      mBackgroundHandler = null;
    }
  }

  /**
   * Crea la vista de camara si aun no existe e inicia la camara
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Later resumes restart the existing view. The first resume creates it, registers mCallback
    // for capture events, turns flash on and makes it fill the wrapper panel before starting.
    if (cameraView != null) {
      initCamera();
    } else {
      isExitApp = false;
      cameraView = new CameraView(this);
      cameraView.addCallback(mCallback);
      cameraView.setFlash(CameraView.FLASH_ON);
      panelCameraWrapper.addView(cameraView, new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      initCamera();
    }

  }

  /**
   * Metodo para iniciar la camara
   */
  private void initCamera() {
    // The preview starts only when Utils reports camera hardware, so a device without a camera
    // shows an empty panel.
    boolean hasCamera = Utils.checkCameraHardware(this);
    if (hasCamera && cameraView != null) {
      cameraView.start();
    }
  }

  /**
   * last photo update btnGaleria
   */
  public void lastImg() {

    System.gc();

    // Shows a thumbnail of the newest external image on the gallery button: the query sorts by
    // DATE_TAKEN descending and only the first row is read.
    String[] projection = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE
    };

    Cursor cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
    if (cursor.moveToFirst()) {

      ImageView imageView = (ImageView) findViewById(R.id.btnGaleria);
      // Index 1 is the DATA column, the file path, following the projection order.
      String imageLocation = cursor.getString(1);
      File imageFile = new File(imageLocation);
      if (imageFile.exists()) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, so 4000x3000 becomes
        // 1000x750, about 1/16 of the pixels.
        options.inSampleSize = 4;
        Bitmap bm = BitmapFactory.decodeFile(imageLocation, options);
        int orientacion = Utils.getOrientation(bm, imageLocation);
        // Only these three EXIF rotations rotate the thumbnail; any other value leaves the bitmap
        // as decoded.
        if (orientacion == 90 || orientacion == 180 || orientacion == 270) {
          bm = Utils.rotateBitmap(bm, orientacion);
        }
        imageView.setImageBitmap(bm);
      }
    }
    cursor.close();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_cancelar:
        // Cancel stops the camera and returns RESULT_CANCELED without a path.
        stopCamera();
        setResult(RESULT_CANCELED);
        finish();
        break;
      case R.id.btn_aceptar:
        onSaveClick();
        break;
      case R.id.btnCameraSecondary:
        if (cameraView != null) {
          // Switching to the front camera marks the flash button selected and forces flash on;
          // switching back to the rear camera clears the selection.
          int facing = cameraView.getFacing();
          if (facing == CameraView.FACING_FRONT) {
            cameraView.setFacing(CameraView.FACING_BACK);
            this.btnFlash.setSelected(false);
            cameraSecondaryActive = false;
          } else {
            this.btnFlash.setSelected(true);
            cameraView.setFacing(CameraView.FACING_FRONT);
            cameraView.setFlash(CameraView.FLASH_ON);
            cameraSecondaryActive = true;
          }
        }
        break;
      case R.id.btnFlash:
        // Flash clicks are ignored while the front camera is active.
        if (!cameraSecondaryActive) onFlashClick();
        break;
      case R.id.btnGaleria:
        // The picked image comes back to onActivityResult under RESULT_LOAD_IMAGE.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
        break;
      case R.id.btn_foto:
        // The capture does not return a result here; the image bytes arrive later in
        // mCallback.onPictureTaken.
        cameraView.takePicture();
        break;
    }
  }

  private void onSaveClick() {
    // The camera is stopped first. If no photo was saved, the activity ends cancelled. Otherwise
    // the saved file goes to the crop screen, and its result arrives through onActivityResult.
    stopCamera();

    if (!TextUtils.isEmpty(filename)) {
      Uri sourceUri = Uri.fromFile(new File(filename));
      beginCrop(sourceUri, mTypeCrop);
    } else {
      setResult(RESULT_CANCELED);
      finish();
    }

  }

  @Override
  public void onBackPressed() {
    // Back clears keep-screen-on and finishes without setting a result, so the caller receives
    // RESULT_CANCELED.
    this.setScreenLocked(false);
    stopCamera();
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menuDone:
        onSaveClick();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Alterna el flash entre encendido y apagado
   */
  private void onFlashClick() {
    // The flash button's selected state stands for flash off. ON goes to OFF with the button
    // selected; any other mode goes to ON with it cleared.
    if (cameraView != null) {
      int flash = cameraView.getFlash();
      if (flash == CameraView.FLASH_ON) {
        this.btnFlash.setSelected(true);
        cameraView.setFlash(CameraView.FLASH_OFF);
      } else {
        this.btnFlash.setSelected(false);
        cameraView.setFlash(CameraView.FLASH_ON);
      }
    }
  }

  public void stopCamera() {

    if (cameraView != null) {
      cameraView.stop();
    }
  }

  @Override
  public void onUserLeaveHint() {
    super.onUserLeaveHint();
    // Marks that the user left through home or recents, clears keep-screen-on and releases the
    // camera.
    this.isExitApp = true;
    this.setScreenLocked(false);
    stopCamera();
  }

  /**
   * true adds keep-screen-on and false clears it. A null argument throws on unboxing.
   */
  public void setScreenLocked(Boolean locked) {
    if (locked) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * CALLBACK LLAMADO AL COMPLETAR UNA ACTIVIDAD. SI LA IMAGEN FUE
   * SELECCIONADA DE LA GALERIA SE INICIA EL PROCESO DE CORTE, SI EL CORTE
   * TERMINA SATISFACTORIAMENTE SE PROCESA EL RESULTADO
   * @param requestCode    CODIGO DE SOLICITUD ESPECIFICO
   * @param resultCode     CODIGO DE RESULTADO {@link Activity#RESULT_OK},
   *                       {@link Activity#RESULT_CANCELED}
   * @param result         {@link Intent} CON INFORMACION ADICIONAL, EN ESTE CASO
   *                       se almacena ahi la URI que apunta a la imagen
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);
    // A gallery pick starts cropping only when it returns OK with data. Crop results reach
    // handleCrop for any result code when data is present, so handleCrop sees both success and
    // Crop.RESULT_ERROR.
    if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != result) {
      Uri selectedImage = result.getData();
      beginCrop(selectedImage, mTypeCrop);
    } else if (requestCode == Crop.REQUEST_CROP && null != result) {
      handleCrop(resultCode, result);
    }
  }

  /**
   * Metodo para dibujar el indicador de enfoque en el punto tocado
   */

  public void touchFocus(Point focusPoint) {

    // A blink still running is cancelled and its view dropped. A fresh indicator is then placed at
    // focusPoint, so only one shows at a time, and onAnimationEnd removes it when the blink
    // finishes.
    if (!animBlink.hasEnded()) {
      animBlink.cancel();
      panelParent.removeView(drawingView);
      drawingView = null;
    }

    panelParent.removeView(drawingView);
    drawingView = new DrawingView(this);
    drawingView.setHaveTouch(true, focusPoint);
    drawingView.setWillNotDraw(false);

    panelParent.requestLayout();
    panelParent.setWillNotDraw(false);
    panelParent.addView(drawingView);
    drawingView.invalidate();
    drawingView.startAnimation(animBlink);
  }

  @Override
  public void onAnimationEnd(Animation animation) {

    // Only the focus blink removes the indicator; other animations are ignored.
    if (animation == animBlink)
      panelParent.removeView(drawingView);

  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  /**
   * Returns a new bitmap rotated by angulo degrees with filtering off. createBitmap sizes it to
   * the rotated bounds, so at 90 degrees an 800x600 input becomes 600x800.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, float angulo) {
    Matrix matrix = new Matrix();
    matrix.setRotate(angulo);
    return Bitmap.createBitmap(bitmap, 0, 0,
            bitmap.getWidth(), bitmap.getHeight(),
            matrix, false);
  }

  /**
   * Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
   * ROTATE_270 gives 270. Anything else, including a missing tag read as NORMAL or an exception
   * while reading, gives -1. The bitmap argument is not read.
   */
  public static int getOrientation(Bitmap bitmap, String filePath) {
    int orientation;
    try {
      ExifInterface exifReader = new ExifInterface(filePath);
      orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_NORMAL);
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        return 90;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        return 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        return 270;
      }
    } catch (Exception e) {
      return -1;
    }
    return -1;
  }

  /**
   * Rotates any landscape bitmap by 90 degrees, so 1000x750 becomes 750x1000. Square and portrait
   * bitmaps are returned unchanged.
   */
  public Bitmap fixOrientation(Bitmap mBitmap) {
    if (mBitmap.getWidth() > mBitmap.getHeight()) {
      Matrix matrix = new Matrix();
      matrix.postRotate(90);
      mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
    }
    return mBitmap;
  }

  /**
   * FUNCION PARA INICIAR EL VIEW DE CORTADO {@link Crop}
   * SE CARGA EL NUEVO ACTIVITY QUE SE ENCARGA DEL CORTE DE LA IMAGEN, EL RESULTADO
   * SE RECIBE EN onActivityResult
   *
   * @param source    {@link Uri}
   * @param cropmodo  TIPO DE CORTE: CUADRADO O 16:9 {@link Integer}
   */
  private void beginCrop(Uri source, int cropmodo) {
    // The output is always the same cache file, so each crop overwrites the previous one.
    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));    //RUTA DE SALIDA {@link Uri}

    switch (cropmodo) {
      case CROP_IMAGE_SQUARE:
        Crop.of(source, outputUri).asSquare().start(this);    //SE INICIA LA ACTIVIDAD DE CORTE
        break;

      default:
        Crop.of(source, outputUri).withAspect(16, 9).start(this);
        break;
    }
  }

  /**
   * AL FINALIZAR LA VISTA DE CORTE SE OBTIENE LA URI DE LA IMAGEN CORTADA Y SE TOMA EL
   * PATH CON {@link Utils}; SI EXISTE SE DEVUELVE COMO RESULTADO Y FINALIZA LA ACTIVIDAD
   *
   * @param resultCode     CODIGO DE RESULTADO
   * @param result         {@link Intent} CON LOS DATOS ESPECIFICOS
   */
  private void handleCrop(int resultCode, Intent result) {
    if (resultCode == RESULT_OK) {
      // On success, the path from Utils.getPath goes back as the "path" extra with RESULT_OK. An
      // empty path leaves the activity open with nothing returned, an error only shows a toast,
      // and other codes such as cancel do nothing.
      Uri imageURI = Crop.getOutput(result);    //INSTANCIA DE {@link Uri} CON LA RUTA A LA IMAGEN
      String pathString = Utils.getPath(this, imageURI);    //PATH {@link String} OBTENIDO CON {@link Utils}

      /**
       * SI HAY RUTA SE DEVUELVE EN EL INTENT DE RESULTADO
       */
      if (!TextUtils.isEmpty(pathString)) {
        Intent intent = new Intent();
        intent.putExtra("path", pathString);

        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    } else if (resultCode == Crop.RESULT_ERROR) {
      Toast.makeText(this, getString(R.string.crop__pick_error), Toast.LENGTH_LONG).show();
    }
  }



  Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
    @Override
    public void onShutter() {

    }
  };

  Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
  };
  /**
   * Capture steps for the Camera API callback. Unlike mCallback, its catch blocks leave filename
   * pointing at the new path when writing fails.
   */
  Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      System.gc();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 4;

      Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

      int width = bmp.getWidth();
      int height = bmp.getHeight();
      Matrix matrix = new Matrix();

      if(cameraSecondaryActive) matrix.postRotate(180);

      File pictureFileDir = getDir();

      if (!pictureFileDir.exists()) {
        pictureFileDir.mkdir();
      }

      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyymmddhhmmss");

      String date = dateFormat.format(new Date());
      String photoFile = "Picture_" + date + ".jpg";

      filename = pictureFileDir.getPath() + File.separator + photoFile;

      rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

      try {
        FileOutputStream fos = null;
        fos = new FileOutputStream(filename);
        Bitmap bm = fixOrientation(rotatedBmp);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        fos.write(data);
        fos.close();

        Uri uri = Uri.parse(filename);
        btnGaleria.setImageURI(uri);

        File file = new File(filename);
        addImageGallery(file);
        rotatedBmp = null;

      } catch (FileNotFoundException e) {
      } catch (IOException e) {
      }

    }
  };

  /**
   * Receives CameraView events. Open and close are only logged; captures are decoded and saved.
   */
  private CameraView.Callback mCallback
          = new CameraView.Callback() {

    @Override
    public void onCameraOpened(CameraView cameraView) {
      Log.d(TAG, "onCameraOpened");
    }

    @Override
    public void onCameraClosed(CameraView cameraView) {
      Log.d(TAG, "onCameraClosed");
    }

    @Override
    public void onPictureTaken(CameraView cameraView, final byte[] data) {
      Log.d(TAG, "onPictureTaken");
      System.gc();
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decodes at a quarter of the width and height to keep memory low.
      options.inSampleSize = 4;

      Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

      int width = bmp.getWidth();
      int height = bmp.getHeight();
      Matrix matrix = new Matrix();

      // A front-camera image is turned 180 degrees before the landscape check below.
      if(cameraSecondaryActive) matrix.postRotate(180);

      File pictureFileDir = getDir();

      // mkdir creates only the last folder, Cynora, inside the public Pictures folder.
      if (!pictureFileDir.exists()) {
        pictureFileDir.mkdir();
      }

      // Names have one-second resolution, so two captures in the same second share a name and the
      // later one overwrites the earlier.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

      String date = dateFormat.format(new Date());
      String photoFile = "Picture_" + date + ".jpg";

      // filename is set before writing. The catch blocks reset it to null so onSaveClick cancels
      // rather than cropping a file that was never written.
      filename = pictureFileDir.getPath() + File.separator + photoFile;

      rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

      try (FileOutputStream fos = new FileOutputStream(filename)) {
       // After the optional 180-degree turn, any landscape result is rotated 90 degrees, so the
       // saved file is portrait or square.
       Bitmap bm = fixOrientation(rotatedBmp);
       bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        fos.close();

        Uri uri = Uri.parse(filename);
        // The gallery button shows the new file as its thumbnail.
        btnGaleria.setImageURI(uri);

        File file = new File(filename);
        // Registering the file in MediaStore makes it appear in the gallery and to lastImg's
        // query.
        addImageGallery(file);
        rotatedBmp = null;

      } catch (FileNotFoundException e) {
        filename = null;
      } catch (IOException e) {
        filename = null;
      }

    }

  };

  /**
   * Folder Cynora inside the shared public Pictures directory of external storage.
   */
  private File getDir() {
    File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    return new File(sdDir, "Cynora");
  }


  /**
   * Lazily starts one HandlerThread named "background" and caches a handler on its looper;
   * onDestroy quits that looper.
   */
  private Handler getBackgroundHandler() {
    if (mBackgroundHandler == null) {
      HandlerThread thread = new HandlerThread("background");
      thread.start();
      mBackgroundHandler = new Handler(thread.getLooper());
    }
    return mBackgroundHandler;
  }

  /**
   * Inserts a MediaStore row holding the absolute path and a JPEG MIME type; the returned Uri is
   * not kept.
   */
  private void addImageGallery(File file) {
    ContentValues values = new ContentValues();

    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

}
