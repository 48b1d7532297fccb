/*
 * Serializable state of one upload in progress: status, id, title, category, percent, duration,
 * file details, tags, size, a reply string and a timestamp. Array_UploadManagerUploadingModel
 * keeps these in a string-keyed map, and because both classes are Serializable, the whole map and
 * its entries can be written out together. Every field has a plain getter and setter with no
 * checks, so values pass through as given.
 */
package org.cyvoza.vidanama.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.cyvoza.vidanama.utils.Enums;

public class UploadManagerUploadingModel implements Serializable{
    /**
     * Status is null until setStatus is called, since no constructor sets it.
     */
    private Enums.Upload Status;
    /**
     * Nothing here ties Id to the key under which the entry sits in the
     * Array_UploadManagerUploadingModel map; any match between them is up to callers.
     */
    private String Id;
    private String title;
    private String category_id;
    /**
     * percent is a plain int with no clamping; setPercent(120) stores 120.
     */
    private int percent;
    /**
     * VIDEODURATION is a long and VIDEOSIZE below is an int, so the size tops out at 2,147,483,647
     * in whatever unit callers use.
     */
    private long VIDEODURATION;
    private String URI;
    private String KEY;
    private String VIDEOPATH;
    private String DESCRIPTION;
    private String TYPE;
    private String DOWNLOAD;
    private String DEMO_TYPE;
    private String VIDEONAME;
    private String content;
    /**
     * setTAGS keeps the caller's ArrayList reference and getTAGS returns it, so changes made
     * through either are shared; null until set.
     */
    private ArrayList<String> TAGS;
    private int VIDEOSIZE;
    private String reply;
    /**
     * Boxed Long, null until set; unboxing it into a long before then throws NullPointerException.
     */
    private Long currentTimeMillis;

    public Enums.Upload getStatus() {
        return Status;
    }

    public void setStatus(Enums.Upload status) {
        Status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getVIDEODURATION() {
        return VIDEODURATION;
    }

    public void setVIDEODURATION(long VIDEODURATION) {
        this.VIDEODURATION = VIDEODURATION;
    }

    public String getURI() {
        return URI;
    }

    public void setURI(String URI) {
        this.URI = URI;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }

    public String getVIDEOPATH() {
        return VIDEOPATH;
    }

    public void setVIDEOPATH(String VIDEOPATH) {
        this.VIDEOPATH = VIDEOPATH;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getDOWNLOAD() {
        return DOWNLOAD;
    }

    public void setDOWNLOAD(String DOWNLOAD) {
        this.DOWNLOAD = DOWNLOAD;
    }

    public String getDEMO_TYPE() {
        return DEMO_TYPE;
    }

    public void setDEMO_TYPE(String DEMO_TYPE) {
        this.DEMO_TYPE = DEMO_TYPE;
    }

    public String getVIDEONAME() {
        return VIDEONAME;
    }

    public void setVIDEONAME(String VIDEONAME) {
        this.VIDEONAME = VIDEONAME;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getTAGS() {
        return TAGS;
    }

    public void setTAGS(ArrayList<String> TAGS) {
        this.TAGS = TAGS;
    }

    public int getVIDEOSIZE() {
        return VIDEOSIZE;
    }

    public void setVIDEOSIZE(int VIDEOSIZE) {
        this.VIDEOSIZE = VIDEOSIZE;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public Long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(Long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
