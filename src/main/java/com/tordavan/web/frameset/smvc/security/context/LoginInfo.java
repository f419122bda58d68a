/*
 * Serializable bean with the logged-in user's identity and account flags, reached through
 * AuthToken's getLoginInfo. OperationContextHolder and AnonymousAccessInterceptor treat a missing
 * LoginInfo as a user who is not logged in.
 */
package com.tordavan.web.frameset.smvc.security.context;

import java.io.Serializable;

/**
 * <pre>
 * 登录用户信息类
 * </pre>
 */
public class LoginInfo implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 5597587072995529066L;

    /** 登录ID */
    private String userId;

    /** 交易用户ID */
    private String tUserId;

    /**  手机号 默认为null */
    private String cell;

    /**  姓名 */
    private String userName;

    /**  身份证号码 */
    private String certNo;

    /**
     * Plain string with no comment or checks in this class, and null until setUserState is called.
     */
    private String userState;

    /**  是否实名认证 默认false */
    private boolean realNameIdentify = false;

    /** 是否绑定托管e账户 */
    private boolean buildCard = false;

    /** 是否设置交易密码 设置了默认false */
    private boolean setPassWd = false;

    /** 是否从未交易过 默认true 没交易过 */
    private boolean neverTrade = true;

    /** 是否已经设置登录密码 */
    private boolean setLoginPwd = false;

    /** get login userId */
    public String getUserId() {
        // OperationContextHolder.getUserId returns this value as is, so a null here reaches
        // callers as null rather than the empty string used when no LoginInfo is attached.
        return this.userId;
    }

    /** set login userId */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 交易用户userId */
    public String gettUserId() {
        // The accessor keeps the field's lowercase t after get, so bean introspection sees the
        // property as tUserId.
        return tUserId;
    }

    /** 设置交易用户userId */
    public void settUserId(String tUserId) {
        this.tUserId = tUserId;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    /**
     * The boolean flags are independent fields: setting one never changes another, and a fresh
     * instance holds only the initial values declared above.
     */
    public boolean isBuildCard() {
        return buildCard;
    }

    public void setBuildCard(boolean buildCard) {
        this.buildCard = buildCard;
    }

    public boolean isSetPassWd() {
        return setPassWd;
    }

    public void setSetPassWd(boolean setPassWd) {
        this.setPassWd = setPassWd;
    }

    public boolean isNeverTrade() {
        return neverTrade;
    }

    public void setNeverTrade(boolean neverTrade) {
        this.neverTrade = neverTrade;
    }

    public boolean isSetLoginPwd() {
        return setLoginPwd;
    }

    public void setSetLoginPwd(boolean setLoginPwd) {
        this.setLoginPwd = setLoginPwd;
    }

    /**
     * Returned exactly as stored; this class does no format check or masking.
     */
    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public boolean isRealNameIdentify() {
        return realNameIdentify;
    }

    public void setRealNameIdentify(boolean realNameIdentify) {
        this.realNameIdentify = realNameIdentify;
    }

}
