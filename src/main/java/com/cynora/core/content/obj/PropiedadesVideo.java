/*
 * Holds camera and encoder settings for a chosen quality level. Each level fixes capture width,
 * height and video bit rate, while frame rate starts at 24 and the key-frame value is fixed at 2.
 * The constructor and setCalidad share one switch, so changing the level later overwrites all
 * three derived values together.
 */
package com.cynora.core.content.obj;

public class PropiedadesVideo {

    public enum Calidad{ALTA,MEDIA,BAJA}
    public Calidad calidad;

    public int cameraImageWidth;
    public int cameraImageHeight;
    public int videoBitRate;
    public int frameRate=24;
    public final int keyFrameRate=2;


    public PropiedadesVideo(Calidad calidad){
        this.calidad= calidad;
        setCalidad(calidad);
    }

    public Calidad getCalidad(){
        return calidad;
    }


    public void setCalidad(Calidad calidad){
        this.calidad=calidad;

        // A null level throws NullPointerException here, since switching on an enum dereferences
        // it.
        switch (calidad){
            case ALTA:
                cameraImageWidth = 1280;
                cameraImageHeight = 720;
                videoBitRate = 2999999;
                break;
            case MEDIA:
                cameraImageWidth = 800;
                cameraImageHeight = 480;
                videoBitRate = 2200000;
                break;
            case BAJA:
                cameraImageWidth = 352;
                cameraImageHeight = 288;
                videoBitRate = 1800000;
                break;
        }

    }

}
