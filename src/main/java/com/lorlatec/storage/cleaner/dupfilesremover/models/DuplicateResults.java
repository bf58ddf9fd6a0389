/*
 * Serializable holder with one map per file-extension group, each mapping a Long key to the list
 * of files found under that key. Every field starts null and is filled only through its setter.
 * Each getter hands back the stored map itself, so callers read and change the same objects that
 * were set.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.models;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A container class for the duplicates found
 */

public class DuplicateResults implements Serializable {
    /**
     * Field order differs from accessor order below; each field has exactly one getter and one
     * setter.
     */
    private HashMap<Long,ArrayList<File>>cache;
    /**
     * Serialization writes every map with its keys, lists and File paths, since HashMap,
     * ArrayList, Long and File are all Serializable.
     */
    private HashMap<Long,ArrayList<File>>zip;
    private HashMap<Long,ArrayList<File>>vcf;
    /**
     * The leading underscore is required because a Java identifier cannot begin with a digit.
     */
    private HashMap<Long,ArrayList<File>>_3gp;
    private HashMap<Long,ArrayList<File>>wav;
    private HashMap<Long,ArrayList<File>>ogg;
    private HashMap<Long,ArrayList<File>>nomedia;
    private HashMap<Long,ArrayList<File>>m4a;
    private HashMap<Long,ArrayList<File>>mp4;
    private HashMap<Long,ArrayList<File>>mp3;
    private HashMap<Long,ArrayList<File>>mkv;
    private HashMap<Long,ArrayList<File>>aac;
    private HashMap<Long,ArrayList<File>>amr;
    private HashMap<Long,ArrayList<File>>apk;
    private HashMap<Long,ArrayList<File>>bmp;
    private HashMap<Long,ArrayList<File>>css;
    private HashMap<Long,ArrayList<File>>dat;
    private HashMap<Long,ArrayList<File>>doc;
    private HashMap<Long,ArrayList<File>>docx;
    private HashMap<Long,ArrayList<File>>flac;
    private HashMap<Long,ArrayList<File>>gif;
    private HashMap<Long,ArrayList<File>>html;
    private HashMap<Long,ArrayList<File>>jpeg;
    private HashMap<Long,ArrayList<File>>jpg;
    private HashMap<Long,ArrayList<File>>js;
    private HashMap<Long,ArrayList<File>>pdf;
    private HashMap<Long,ArrayList<File>>png;
    private HashMap<Long,ArrayList<File>>txt;
    private HashMap<Long,ArrayList<File>>webm;
    private HashMap<Long,ArrayList<File>>xlsx;
    private HashMap<Long,ArrayList<File>>xml;
    private HashMap<Long,ArrayList<File>> emptyshow;

    /**
     * Returns the live map, or null if setApk was never called; no copy is made.
     */
    public HashMap<Long, ArrayList<File>> getApk() {
        return apk;
    }

    /**
     * Stores the reference as given; null is accepted and later returned by getApk.
     */
    public void setApk(HashMap<Long, ArrayList<File>> apk) {
        this.apk = apk;
    }

    public HashMap<Long, ArrayList<File>> getZip() {
        return zip;
    }

    public void setZip(HashMap<Long, ArrayList<File>> zip) {
        this.zip = zip;
    }

    public HashMap<Long, ArrayList<File>> getVcf() {
        return vcf;
    }

    public void setVcf(HashMap<Long, ArrayList<File>> vcf) {
        this.vcf = vcf;
    }

    /**
     * A map with no entries and a null field are distinct states, so callers reading any group
     * must handle both.
     */
    public HashMap<Long, ArrayList<File>> getMp3() {
        return mp3;
    }

    public void setMp3(HashMap<Long, ArrayList<File>> mp3) {
        this.mp3 = mp3;
    }

    public HashMap<Long, ArrayList<File>> getAac() {
        return aac;
    }

    public void setAac(HashMap<Long,ArrayList<File>> aac) {
        this.aac = aac;
    }

    public HashMap<Long, ArrayList<File>> getAmr() {
        return amr;
    }

    public void setAmr(HashMap<Long, ArrayList<File>> amr) {
        this.amr = amr;
    }

    public HashMap<Long, ArrayList<File>> getM4a() {
        return m4a;
    }

    public void setM4a(HashMap<Long, ArrayList<File>> m4a) {
        this.m4a = m4a;
    }

    public HashMap<Long, ArrayList<File>> getOgg() {
        return ogg;
    }

    public void setOgg(HashMap<Long, ArrayList<File>> ogg) {
        this.ogg = ogg;
    }

    public HashMap<Long, ArrayList<File>> getWav() {
        return wav;
    }

    public void setWav(HashMap<Long, ArrayList<File>> wav) {
        this.wav = wav;
    }

    public HashMap<Long, ArrayList<File>> getFlac() {
        return flac;
    }

    public void setFlac(HashMap<Long, ArrayList<File>> flac) {
        this.flac = flac;
    }

    /**
     * Accessor names follow the field name, so this pair is get_3gp and set_3gp rather than a
     * capitalised form.
     */
    public HashMap<Long, ArrayList<File>> get_3gp() {
        return _3gp;
    }

    public void set_3gp(HashMap<Long, ArrayList<File>> _3gp) {
        this._3gp = _3gp;
    }

    public HashMap<Long, ArrayList<File>> getMp4() {
        return mp4;
    }

    public void setMp4(HashMap<Long, ArrayList<File>> mp4) {
        this.mp4 = mp4;
    }

    public HashMap<Long, ArrayList<File>> getMkv() {
        return mkv;
    }

    public void setMkv(HashMap<Long, ArrayList<File>> mkv) {
        this.mkv = mkv;
    }

    public HashMap<Long, ArrayList<File>> getWebm() {
        return webm;
    }

    public void setWebm(HashMap<Long, ArrayList<File>> webm) {
        this.webm = webm;
    }

    /**
     * jpg and jpeg are held in separate maps, so files under the same key in each are not merged
     * by this class.
     */
    public HashMap<Long, ArrayList<File>> getJpg() {
        return jpg;
    }

    public void setJpg(HashMap<Long, ArrayList<File>> jpg) {
        this.jpg = jpg;
    }

    public HashMap<Long, ArrayList<File>> getJpeg() {
        return jpeg;
    }

    public void setJpeg(HashMap<Long, ArrayList<File>> jpeg) {
        this.jpeg = jpeg;
    }

    public HashMap<Long, ArrayList<File>> getPng() {
        return png;
    }

    public void setPng(HashMap<Long, ArrayList<File>> png) {
        this.png = png;
    }

    public HashMap<Long, ArrayList<File>> getBmp() {
        return bmp;
    }

    public void setBmp(HashMap<Long, ArrayList<File>> bmp) {
        this.bmp = bmp;
    }

    public HashMap<Long, ArrayList<File>> getGif() {
        return gif;
    }

    public void setGif(HashMap<Long, ArrayList<File>> gif) {
        this.gif = gif;
    }

    /**
     * doc and docx likewise stay in separate maps.
     */
    public HashMap<Long, ArrayList<File>> getDoc() {
        return doc;
    }

    public void setDoc(HashMap<Long, ArrayList<File>> doc) {
        this.doc = doc;
    }

    public HashMap<Long, ArrayList<File>> getDocx() {
        return docx;
    }

    public void setDocx(HashMap<Long, ArrayList<File>> docx) {
        this.docx = docx;
    }

    public HashMap<Long, ArrayList<File>> getHtml() {
        return html;
    }

    public void setHtml(HashMap<Long, ArrayList<File>> html) {
        this.html = html;
    }

    public HashMap<Long, ArrayList<File>> getPdf() {
        return pdf;
    }

    public void setPdf(HashMap<Long, ArrayList<File>> pdf) {
        this.pdf = pdf;
    }

    public HashMap<Long, ArrayList<File>> getTxt() {
        return txt;
    }

    public void setTxt(HashMap<Long, ArrayList<File>> txt) {
        this.txt = txt;
    }

    /**
     * xml and xlsx share no storage; each name selects its own field.
     */
    public HashMap<Long, ArrayList<File>> getXml() {
        return xml;
    }

    public void setXml(HashMap<Long, ArrayList<File>> xml) {
        this.xml = xml;
    }

    public HashMap<Long, ArrayList<File>> getXlsx() {
        return xlsx;
    }

    public void setXlsx(HashMap<Long, ArrayList<File>> xlsx) {
        this.xlsx = xlsx;
    }

    public HashMap<Long, ArrayList<File>> getJs() {
        return js;
    }

    public void setJs(HashMap<Long, ArrayList<File>> js) {
        this.js = js;
    }

    public HashMap<Long, ArrayList<File>> getCss() {
        return css;
    }

    public void setCss(HashMap<Long, ArrayList<File>> css) {
        this.css = css;
    }

    public HashMap<Long, ArrayList<File>> getDat() {
        return dat;
    }

    public void setDat(HashMap<Long, ArrayList<File>> dat) {
        this.dat = dat;
    }

    public HashMap<Long, ArrayList<File>> getCache() {
        return cache;
    }

    /**
     * Like every setter here, this returns nothing and does not check keys or list contents, so
     * empty lists or repeated File entries pass through unchanged.
     */
    public void setCache(HashMap<Long,ArrayList<File>> cache) {
        this.cache = cache;
    }

    public HashMap<Long,ArrayList<File>> getNomedia() {
        return nomedia;
    }

    public void setNomedia(HashMap<Long,ArrayList<File>> nomedia) {
        this.nomedia = nomedia;
    }

    /**
     * emptyshow is stored and returned the same way as the extension maps, with no extra handling.
     */
    public HashMap<Long,ArrayList<File>> getEmptyshow() {
        return emptyshow;
    }

    /**
     * Replacing a map drops this object's reference to the previous one; the lists inside it are
     * not cleared.
     */
    public void setEmptyshow(HashMap<Long,ArrayList<File>> emptyshow) {
        this.emptyshow = emptyshow;
    }
}
