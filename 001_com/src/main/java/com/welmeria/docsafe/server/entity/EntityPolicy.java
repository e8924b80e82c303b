/*
 * JPA entity for sm_policy, one row per policy, carrying a name and a long list of boolean flags,
 * integer settings and one further string. Each field has a pass-through getter and setter, and no
 * logic ties the fields together. The @Id on a field puts the provider in field access, so the
 * column mapping follows the field declarations. The accessors, including a second setDocstatus
 * that takes a Boolean, serve application code. A main method is also present, and it reads no
 * field.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 策略实体类
 */
@Entity
@Table(name = "sm_policy")
public class EntityPolicy {
    /**
     * Wrapper Long that stays null until the provider assigns it on persist under AUTO, which lets
     * callers tell an unsaved policy from a stored one.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    private String name;
    /**
     * The primitive booleans throughout this class start as false on a new instance, so any flag
     * that is not set explicitly is off when first persisted.
     */
    private boolean docstatus;

    //是否开启pc模块
    private boolean pcmodule;
    private boolean mumodule;   //移动模块是否加载
    private boolean basejcbh;
    private boolean basezcbbh;
    private boolean basewjbh;
    private boolean basemmyz;
    /**
     * basemm is the only String setting besides name; it is stored and returned exactly as given
     * and is null until set.
     */
    private String basemm;
    private boolean basebbgx;
    private boolean basesjtb;

    private boolean doccommqyjmyq;
    private boolean doccommxstb;
    private boolean doccommxssx;
    private boolean doccommyjcd;
    private boolean doccommkzq;
    private boolean doccommpop;
    //加密;  解密
    private int doccommjiamfa;
    private int doccommjiemfa;
    private boolean doccommplsc;
    private boolean doccommjmwjj;
    /**
     * doccommjmrz is an int code, unlike the boolean doccomm fields around it.
     */
    private int doccommjmrz;
    private boolean doccommjmsj;
    private boolean doccommshdyzy;
    private boolean doccommydccjz;
    //离线设置
    private int doclxsj;
    private int doclxqx;
    /**
     * docemailcon and docemailrec are separate flags; setting one leaves the other untouched.
     */
    private boolean docemailcon;
    private boolean docemailrec;
    private boolean doclocalqy;
    /**
     * docbackup is an int while the neighbouring doc fields are booleans, and it is kept separate
     * from enlocalbackup and enremotebackup below.
     */
    private int docbackup;
    private boolean docremoteqy;

    /**
     * doczjjm, dochfjm and docsqjm are independent booleans, and this class enforces no ordering
     * or exclusivity between them.
     */
    private boolean doczjjm;
    private boolean dochfjm;
    private boolean docsqjm;//申请解密

    //IP组
    private boolean ipzd;//本地ip直达模块
    private boolean ipbj;//本地ip白名单直达开启
    private boolean ipjz;//本地ip禁止白名单之外的流量

    /**
     * backopp, freq and history, which follow, are plain ints, and this class enforces no relation
     * between them and these two flags.
     */
    private boolean enlocalbackup;//local backup
    private boolean enremotebackup;//remote backup
    private int backopp;
    private int freq;//frequency
     private int history;
    /**
     * vpnchanel is spelled this way in the field, the getter and the setter, so any column or
     * property name derived from it carries the same spelling.
     */
    private boolean vpnchanel;
    //pc端文件是否支持哈希库
    private boolean enhash;
    //是否启用网关功能
    private boolean gatewayqy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDocstatus() {
        return docstatus;
    }

    public void setDocstatus(boolean docstatus) {
        this.docstatus = docstatus;
    }

    /**
     * Overload for a Boolean argument: a call that passes a Boolean object binds here rather than
     * to the primitive version. The value is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setDocstatus(Boolean docstatus) {
        this.docstatus = docstatus;
    }


    /**
     * The getters for the base and doccomm fields return the stored value with no fallback, so an
     * unset flag reads false and basemm reads null.
     */
    public boolean isBasejcbh() {
        return basejcbh;
    }

    public void setBasejcbh(boolean basejcbh) {
        this.basejcbh = basejcbh;
    }

    public boolean isBasezcbbh() {
        return basezcbbh;
    }

    public void setBasezcbbh(boolean basezcbbh) {
        this.basezcbbh = basezcbbh;
    }

    public boolean isBasewjbh() {
        return basewjbh;
    }

    public void setBasewjbh(boolean basewjbh) {
        this.basewjbh = basewjbh;
    }

    public boolean isBasemmyz() {
        return basemmyz;
    }

    public void setBasemmyz(boolean basemmyz) {
        this.basemmyz = basemmyz;
    }

    public String getBasemm() {
        return basemm;
    }

    public void setBasemm(String basemm) {
        this.basemm = basemm;
    }

    public boolean isBasebbgx() {
        return basebbgx;
    }

    public void setBasebbgx(boolean basebbgx) {
        this.basebbgx = basebbgx;
    }

    public boolean isBasesjtb() {
        return basesjtb;
    }

    public void setBasesjtb(boolean basesjtb) {
        this.basesjtb = basesjtb;
    }

    public boolean isDoccommqyjmyq() {
        return doccommqyjmyq;
    }

    public void setDoccommqyjmyq(boolean doccommqyjmyq) {
        this.doccommqyjmyq = doccommqyjmyq;
    }

    public boolean isDoccommxstb() {
        return doccommxstb;
    }

    public void setDoccommxstb(boolean doccommxstb) {
        this.doccommxstb = doccommxstb;
    }

    public boolean isDoccommxssx() {
        return doccommxssx;
    }

    public void setDoccommxssx(boolean doccommxssx) {
        this.doccommxssx = doccommxssx;
    }

    public boolean isDoccommyjcd() {
        return doccommyjcd;
    }

    public void setDoccommyjcd(boolean doccommyjcd) {
        this.doccommyjcd = doccommyjcd;
    }

    public boolean isDoccommkzq() {
        return doccommkzq;
    }

    public void setDoccommkzq(boolean doccommkzq) {
        this.doccommkzq = doccommkzq;
    }

    public int getDoccommjiamfa() {
        return doccommjiamfa;
    }

    public void setDoccommjiamfa(int doccommjiamfa) {
        this.doccommjiamfa = doccommjiamfa;
    }

    public int getDoccommjiemfa() {
        return doccommjiemfa;
    }

    public void setDoccommjiemfa(int doccommjiemfa) {
        this.doccommjiemfa = doccommjiemfa;
    }

    public boolean isDoccommplsc() {
        return doccommplsc;
    }

    public void setDoccommplsc(boolean doccommplsc) {
        this.doccommplsc = doccommplsc;
    }

    public boolean isDoccommjmwjj() {
        return doccommjmwjj;
    }

    public void setDoccommjmwjj(boolean doccommjmwjj) {
        this.doccommjmwjj = doccommjmwjj;
    }

    public int getDoccommjmrz() {
        return doccommjmrz;
    }

    public void setDoccommjmrz(int doccommjmrz) {
        this.doccommjmrz = doccommjmrz;
    }

    public boolean isDoccommjmsj() {
        return doccommjmsj;
    }

    public void setDoccommjmsj(boolean doccommjmsj) {
        this.doccommjmsj = doccommjmsj;
    }

    public int getDoclxsj() {
        return doclxsj;
    }

    public void setDoclxsj(int doclxsj) {
        this.doclxsj = doclxsj;
    }

    public int getDoclxqx() {
        return doclxqx;
    }

    public void setDoclxqx(int doclxqx) {
        this.doclxqx = doclxqx;
    }

    public boolean isDocemailcon() {
        return docemailcon;
    }

    public void setDocemailcon(boolean docemailcon) {
        this.docemailcon = docemailcon;
    }

    public boolean isDocemailrec() {
        return docemailrec;
    }

    public void setDocemailrec(boolean docemailrec) {
        this.docemailrec = docemailrec;
    }

    public boolean isDoclocalqy() {
        return doclocalqy;
    }

    public void setDoclocalqy(boolean doclocalqy) {
        this.doclocalqy = doclocalqy;
    }

    public int getDocbackup() {
        return docbackup;
    }

    public void setDocbackup(int docbackup) {
        this.docbackup = docbackup;
    }

    public boolean isDocremoteqy() {
        return docremoteqy;
    }

    public void setDocremoteqy(boolean docremoteqy) {
        this.docremoteqy = docremoteqy;
    }

    public boolean isDoczjjm() {
        return doczjjm;
    }

    public void setDoczjjm(boolean doczjjm) {
        this.doczjjm = doczjjm;
    }

    public boolean isDochfjm() {
        return dochfjm;
    }

    public void setDochfjm(boolean dochfjm) {
        this.dochfjm = dochfjm;
    }

    public boolean isDocsqjm() {
        return docsqjm;
    }

    public void setDocsqjm(boolean docsqjm) {
        this.docsqjm = docsqjm;
    }

    public boolean isIpzd() {
        return ipzd;
    }

    public void setIpzd(boolean ipzd) {
        this.ipzd = ipzd;
    }

    public boolean isIpbj() {
        return ipbj;
    }

    public void setIpbj(boolean ipbj) {
        this.ipbj = ipbj;
    }

    public boolean isIpjz() {
        return ipjz;
    }

    public void setIpjz(boolean ipjz) {
        this.ipjz = ipjz;
    }

    /**
     * Standalone entry point unrelated to the entity's state: it prints six dashes followed by the
     * binary form of 0x21, giving ------100001.
     */
    public static void main(String[] args) {
            System.out.println("------" + Integer.toBinaryString(0x00000021));
        long outcome = 0;
    }

    public boolean isEnlocalbackup() {
        return enlocalbackup;
    }

    public void setEnlocalbackup(boolean enlocalbackup) {
        this.enlocalbackup = enlocalbackup;
    }

    public boolean isEnremotebackup() {
        return enremotebackup;
    }

    public void setEnremotebackup(boolean enremotebackup) {
        this.enremotebackup = enremotebackup;
    }

    /**
     * backopp, freq and history are returned exactly as stored; the accessors apply no default
     * beyond the 0 that every int field starts with.
     */
    public int getBackopp() {
        return backopp;
    }

    public void setBackopp(int backopp) {
        this.backopp = backopp;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    /**
     * The doccommshdyzy and doccommydccjz accessors appear here, away from the other doccomm
     * accessors; where they sit in the source has no effect on persistence.
     */
    public boolean isDoccommshdyzy() {
        return doccommshdyzy;
    }

    public void setDoccommshdyzy(boolean doccommshdyzy) {
        this.doccommshdyzy = doccommshdyzy;
    }

    public boolean isDoccommydccjz() {
        return doccommydccjz;
    }

    public void setDoccommydccjz(boolean doccommydccjz) {
        this.doccommydccjz = doccommydccjz;
    }

    public boolean isVpnchanel() {
        return vpnchanel;
    }

    public void setVpnchanel(boolean vpnchanel) {
        this.vpnchanel = vpnchanel;
    }

    /**
     * The pcmodule and mumodule accessors sit here, apart from their field declarations near the
     * top; the order of accessors has no effect on the mapping.
     */
    public boolean isPcmodule() {
        return pcmodule;
    }

    public void setPcmodule(boolean pcmodule) {
        this.pcmodule = pcmodule;
    }

    public boolean isMumodule() {
        return mumodule;
    }

    public void setMumodule(boolean mumodule) {
        this.mumodule = mumodule;
    }

    public boolean isDoccommpop() {
        return doccommpop;
    }

    public void setDoccommpop(boolean doccommpop) {
        this.doccommpop = doccommpop;
    }

    /**
     * enhash and gatewayqy are the last two fields; like the other flags, they are false on a new
     * instance and are read with is-style getters.
     */
    public boolean isEnhash() {
        return enhash;
    }

    public void setEnhash(boolean enhash) {
        this.enhash = enhash;
    }

    public boolean isGatewayqy() {
        return gatewayqy;
    }

    public void setGatewayqy(boolean gatewayqy) {
        this.gatewayqy = gatewayqy;
    }
}
