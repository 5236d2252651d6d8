/*
 * Holds one user's profile, list, chat, video, sharing and discovery data as a plain data holder
 * built on the Easemob EMContact type, so an instance can be passed wherever that SDK takes a
 * contact. Every field is private and is read or written by a getter and setter that pass the
 * value straight through, with no checks, conversion or derived values. The only logic is
 * toString, which returns the inherited nick. Nested data uses same-package types: a list of
 * UserTagCInfo, a list of UserDataCInfo and a list of GiftCInfo. Unset ints read 0, the boolean
 * reads false and object fields read null, except UserTagInfos, which starts as an empty list.
 */
package com.melnovan.chumenla.cbean;

import com.easemob.chat.EMContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Extending EMContact supplies the nick field that toString returns; nothing else in this class
 * reads or writes nick.
 */
public class UserCInfo extends EMContact {

    // 基础
    private int UserID; // ------------用户id
    /**
     * Phone and MobilePhone are two independent fields with their own accessors, so setting one
     * leaves the other as it was.
     */
    private String Phone; // ------------用户手机号码
    private String MobilePhone; // ------------用户手机号码
    /**
     * Returned unchanged by getUserSecret and left out of toString, which shows only the nick.
     */
    private String userSecret; // ------------用户密钥
    /**
     * The birth date is split over three ints that nothing here checks against each other or
     * against Age, so an unset part reads 0 and a month of 13 is stored as given.
     */
    private int BirthYear;
    private int BirthMonth;
    private int BirthDay;
    private String Face; // ------------用户大头像
    private String Sign; // ------------个性签名
    /**
     * An object never given a value reads 0, which is neither of the two codes in the note.
     */
    private int Sex; // ------------用户性别 1-男 2-女
    private String Tag; // ------------标签
    private String TagColor; // ------------标签颜色

    // 用户列表
    private String Distance; // ------------距离
    private String CarModel; // ------------车型
    private String Spy; // ------------间谍

    // IM配置
    private String Button; // 关注或者取消关注按钮
    /**
     * Button text and colour come in pairs, Button with ButtonColor and Button1 with ButtonColor1.
     * Button2 has no colour field of its own, and ButtonColor3 and ButtonColor4 have no text
     * field. Each one is set on its own.
     */
    private String ButtonColor; // 关注或者取消关注按钮
    private String Button1; // 打招呼
    private String ButtonColor1; // 打招呼
    private String Button2; // 约他
    /**
     * Starts null, unlike UserTagInfos, so callers see null until setGiftInfos runs; GiftCount is
     * stored apart and is not taken from this list's size, so the two can disagree.
     */
    private List<GiftCInfo> GiftInfos; // 打赏列表
    private int GiftCount; // 打赏数量

    /**
     * Starting as an empty ArrayList means getUserTagInfos returns a usable list before any setter
     * call; setUserTagInfos replaces the reference, and passing null brings back the null case.
     */
    private List<UserTagCInfo> UserTagInfos = new ArrayList<>(); // 用户个性标签列表

    private String Notice; // 公告通知
    private int IsAdmin;
    private int Report; //举报
    /**
     * A count held as text; nothing here parses it, so any arithmetic needs a conversion first.
     */
    private String FriendTagCount; //好友交流总数
    private String ContactTitle; // 用户备注
    private String Lover; // 备注
    /**
     * Text, kept apart from the int IsFriends further down; the two are set independently and can
     * disagree.
     */
    private String Attention; // 是否关注
    private String Job; // 职业
    private String Income; //收入
    /**
     * Face, Face1, Face2, Face3 and the Faces array are separate values, and none is filled in
     * from another.
     */
    private String Face1; // ------------单图用户头像
    private String Face2; // ------------个性日常图片
    private String Face3; // ------------好友分享以及临时会话是显示
    /**
     * Both coordinates share one String, which this class neither splits nor parses.
     */
    private String Location; // 经纬度

    private String Province; //省份
    private String City;    //城市
    private String Love;
    private String HChatID; // 短号
    private String Title;
    //动态参数
    private int ActionId;
    private int RecID; // 动为公屏ID

    // 视频
    private String VideoFile; // 视频封面
    private String PlayUrl; // 播放地址

    // 分享
    private String ShareTitle; // 分享标题
    private String ShareDes; // 分享描述
    private String ShareUrl; // 分享链接
    private String SharePic; // 分享图片

    private String Pic; // 讨聊、精彩推荐图片
    private String DisDes; // 地理位置 资料页

    private String PicDes;  //详情备注


    /**
     * Reads 0 when unset, which maps to neither level in the note; UserSVip is a separate int with
     * its own text.
     */
    private int UserVip;    //用户等级   1-普通用户 2-VIP用户
    private int Age; // 年龄
    private String Intro; // 个人简介
    private String UserAudioFile; // 录音文件Url
    /**
     * The second counts for the recording and the song are stored as given and never read from the
     * files the URLs point to.
     */
    private int UserAudioSec; // 录音文件时长（s）
    private String SongName; // 背景音乐名称
    private String ArtistName; // 背景音乐歌手名
    private String SongUrl; // 背景音乐Url
    private int SongTime; // 背景音乐时长（s）

    /**
     * Starts null; once set it holds UserDataCInfo rows of key, value and colour, and getUserInfo
     * returns that same list, not a copy.
     */
    private List<UserDataCInfo> UserInfo; // 资料信息



    private String FaceColor;//头像显示的颜色 在没有头像时候
    /**
     * Defaults to 0, so an object never given a value falls on the not-verified side of the
     * greater-than-zero rule in the note.
     */
    private int VID; //认证视频ID 如果存在，大于零 显示为【已认证】
  private String Height; // ------------身高

    private int UserType; //1-普通，2-直播
    private String PostTime;
    private String UserIDNice; //靓号




    //IM 自定义属性
    private int ChatID;
    private int CvsID;

    //约聊
    private Long MsgLastTime;
    private int TopicID;

    /**
     * Defaults to 0, which the note reads as an address-book contact, so a stranger has to be
     * marked with 1 explicitly.
     */
    private int IsInContact; // 是否是通讯录联系人/陌生人（0通讯录联系人，1陌生人）

    //发现
    private int BufferTime; //	使用缓存时间,单位为S
    /**
     * None of the three buffer and time values is range-checked here, so 0 or negative values are
     * stored as given.
     */
    private int MaxBufferTime; //			最大存储数据缓存数量
    private int TimeOut; //			保质期接口,单位为S

    /**
     * ChatDes and ChatFlag are the same pair that UserMeetCReply carries; no code here copies
     * values between the two classes.
     */
    private String ChatDes;
    private int ChatFlag;

    /**
     * 是否是管理后台ID 0不是 1是
     */
    private int IsTD;
    /**
     * Reads 0 until set, which is neither type in the note.
     */
    private int Type; //用户Type  1-普通用户，2- 小助手
    /**
     * 是否关注 0未关注 1已关注
     */
    private int IsFriends;


    private String ButtonColor3;
    private String ButtonColor4;

    /**
     * Independent of UserVip, so setting one does not change the other, and UserSVipDes is plain
     * text that is not generated from the level.
     */
    private int UserSVip;
    private  String UserSVipDes;

    /**
     * Defaults to 0, the ordinary case in the note, so only VIP hosts need it set.
     */
    private int LiveType;//直播是否为VIP主播（0普通，1VIP主播)


    /**
     * Starts null; getFaces returns the array itself, so writing to its elements changes this
     * object too.
     */
    private String[] Faces;

    /**
     * DButton and DButton1 have no colour fields; their setters assign through this because the
     * parameters share the field names.
     */
    private String DButton;
    private String DButton1;

    /**
     * Returns the boxed Long, which is null until setMsgLastTime runs; assigning that null to a
     * long unboxes it and throws NullPointerException.
     */
    public Long getMsgLastTime() {
        return MsgLastTime;
    }

    public void setMsgLastTime(Long msgLastTime) {
        MsgLastTime = msgLastTime;
    }

    /**
     * Reads 0 until set and is stored separately from isGroup, so a nonzero id does not make
     * getIsGroup true.
     */
    private int GroupID;
    public int getGroupID(){ return GroupID;}
    public void setGroupID(int groupID){ GroupID = groupID;}

    /**
     * Defaults to false and is read through getIsGroup; it is not derived from GroupID.
     */
    private boolean isGroup;
    public boolean getIsGroup(){ return isGroup; }
    public void setIsGroup(boolean isGroup){ this.isGroup = isGroup; }


    // 通讯录形式 state状态 0未验证 -1拒绝 1同意 2等待验证
    private int state;
    /**
     * Returns 0 for an object never given a state, which the state note reads as not yet verified.
     */
    public int getState() { return state; }
    public void setState(int state){ this.state = state;}

    /**
     * Only stored and returned; nothing in this class fills it from nick or any other field.
     */
    private String header;
    public String getHeader() {
        return header;
    }
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Returns only the nick inherited from EMContact, so no other field appears in the text form,
     * and the result is null when nick is unset.
     */
    @Override
    public String toString() {
        return nick;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getUserSecret() {
        return userSecret;
    }

    /**
     * The parameter has the same name as the field, so this is required here; most other setters
     * differ from their field by the leading capital and assign without it.
     */
    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public int getBirthYear() {
        return BirthYear;
    }

    public void setBirthYear(int birthYear) {
        BirthYear = birthYear;
    }

    public int getBirthMonth() {
        return BirthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        BirthMonth = birthMonth;
    }

    public int getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(int birthDay) {
        BirthDay = birthDay;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getCarModel() {
        return CarModel;
    }

    public void setCarModel(String carModel) {
        CarModel = carModel;
    }

    public String getSpy() {
        return Spy;
    }

    public void setSpy(String spy) {
        Spy = spy;
    }



    public int getUserVip() {
        return UserVip;
    }

    public void setUserVip(int userVip) {
        UserVip = userVip;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getUserAudioFile() {
        return UserAudioFile;
    }

    public void setUserAudioFile(String userAudioFile) {
        UserAudioFile = userAudioFile;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public int getUserAudioSec() {
        return UserAudioSec;
    }

    public void setUserAudioSec(int userAudioSec) {
        UserAudioSec = userAudioSec;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    public int getSongTime() {
        return SongTime;
    }

    public void setSongTime(int songTime) {
        SongTime = songTime;
    }

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public String getLove() {
        return Love;
    }

    public void setLove(String love) {
        Love = love;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }



    public int getRecID() {
        return RecID;
    }

    public void setRecID(int recID) {
        RecID = recID;
    }

    public int getActionId() {
        return ActionId;
    }

    public void setActionId(int actionId) {
        ActionId = actionId;
    }

    public String getFace1() {
        return Face1;
    }

    public void setFace1(String face1) {
        Face1 = face1;
    }

    public String getFace2() {
        return Face2;
    }

    public void setFace2(String face2) {
        Face2 = face2;
    }

    public String getFace3() {
        return Face3;
    }

    public void setFace3(String face3) {
        Face3 = face3;
    }

    public int getVID() {
        return VID;
    }

    public void setVID(int vID) {
        VID = vID;
    }

    public String getTagColor() {
        return TagColor;
    }

    public void setTagColor(String tagColor) {
        TagColor = tagColor;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public int getPicCount() {
        return PicCount;
    }

    public void setPicCount(int picCount) {
        PicCount = picCount;
    }

    /**
     * Declared below its accessors, which Java permits for fields used inside methods; reads 0
     * until setPicCount is called.
     */
    private int PicCount;

    public String getFriendTagCount() {
        return FriendTagCount;
    }

    public void setFriendTagCount(String friendTagCount) {
        FriendTagCount = friendTagCount;
    }

    /**
     * Returns the stored list itself, so adding or removing tags through it changes this object.
     */
    public List<UserTagCInfo> getUserTagInfos() {
        return UserTagInfos;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes by the caller show up
     * here.
     */
    public void setUserTagInfos(List<UserTagCInfo> userTagInfos) {
        UserTagInfos = userTagInfos;
    }

    public int getIsFriends() {
        return IsFriends;
    }

    public void setIsFriends(int isFriends) {
        IsFriends = isFriends;
    }



    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }

    public int getReport() {
        return Report;
    }

    public void setReport(int report) {
        Report = report;
    }



    public String getButton1() {
        return Button1;
    }

    public void setButton1(String button1) {
        Button1 = button1;
    }

    public String getButton2() {
        return Button2;
    }

    public void setButton2(String button2) {
        Button2 = button2;
    }


    public String[] getFaces() {
        return Faces;
    }

    public void setFaces(String[] faces) {
        Faces = faces;
    }

    public String getIncome() { return Income;}

    public void setIncome(String income) { Income = income;}

    public String getUserIDNice() {
        return UserIDNice;
    }

    public void setUserIDNice(String userIDNice) {
        UserIDNice = userIDNice;
    }

    public int getCvsID() {
        return CvsID;
    }

    public void setCvsID(int cvsID) {
        CvsID = cvsID;
    }

    public String getFaceColor() {
        return FaceColor;
    }

    public void setFaceColor(String faceColor) {
        FaceColor = faceColor;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public int getChatID() {
        return ChatID;
    }

    public void setChatID(int chatID) {
        ChatID = chatID;
    }

    public String getHChatID() {
        return HChatID;
    }

    public void setHChatID(String hChatID) {
        HChatID = hChatID;
    }

    public String getPlayUrl() {
        return PlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        PlayUrl = playUrl;
    }


    public int getBufferTime() {
        return BufferTime;
    }

    public void setBufferTime(int bufferTime) {
        BufferTime = bufferTime;
    }

    public int getMaxBufferTime() {
        return MaxBufferTime;
    }

    public void setMaxBufferTime(int maxBufferTime) {
        MaxBufferTime = maxBufferTime;
    }

    public int getTimeOut() {
        return TimeOut;
    }

    public void setTimeOut(int timeOut) {
        TimeOut = timeOut;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public int getLiveType() {
        return LiveType;
    }

    public void setLiveType(int liveType) {
        LiveType = liveType;
    }

    public int getChatFlag() {
        return ChatFlag;
    }

    public void setChatFlag(int chatFlag) {
        ChatFlag = chatFlag;
    }

    public String getChatDes() {
        return ChatDes;
    }

    public void setChatDes(String chatDes) {
        ChatDes = chatDes;
    }

    /**
     * FriendTagTitle, FriendTagColor and FriendTagUrl are declared among these accessors and start
     * null; they are separate from Tag and TagColor.
     */
    public String getFriendTagTitle() {
        return FriendTagTitle;
    }

    public void setFriendTagTitle(String friendTagTitle) {
        FriendTagTitle = friendTagTitle;
    }

    private String FriendTagTitle;

    public String getFriendTagColor() {
        return FriendTagColor;
    }

    public void setFriendTagColor(String friendTagColor) {
        FriendTagColor = friendTagColor;
    }

    public String getFriendTagUrl() {
        return FriendTagUrl;
    }

    public void setFriendTagUrl(String friendTagUrl) {
        FriendTagUrl = friendTagUrl;
    }

    private String FriendTagColor;
    private String FriendTagUrl;

    public int getIsInContact() {
        return IsInContact;
    }

    public void setIsInContact(int isInContact) {
        IsInContact = isInContact;
    }

    public String getButton() {
        return Button;
    }

    public void setButton(String button) {
        Button = button;
    }

    public int getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        IsAdmin = isAdmin;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getDisDes() {
        return DisDes;
    }

    public void setDisDes(String disDes) {
        DisDes = disDes;
    }

    /**
     * Online is declared just below and reads 0 until set; no code here gives its values a
     * meaning.
     */
    public int getOnline() {
        return Online;
    }

    public void setOnline(int online) {
        Online = online;
    }

    private int Online;

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        ShareTitle = shareTitle;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String shareDes) {
        ShareDes = shareDes;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String sharePic) {
        SharePic = sharePic;
    }

    /**
     * UserInfor is one String, separate from the UserInfo list of UserDataCInfo rows.
     */
    public String getUserInfor() {
        return UserInfor;
    }

    public void setUserInfor(String userInfor) {
        UserInfor = userInfor;
    }
    private String UserInfor;

    public String getLover() {
        return Lover;
    }

    public void setLover(String lover) {
        Lover = lover;
    }

    public String getContactTitle() {
        return ContactTitle;
    }

    public void setContactTitle(String contactTitle) {
        ContactTitle = contactTitle;
    }


    public String getAttention() {
        return Attention;
    }

    public void setAttention(String attention) {
        Attention = attention;
    }

    /**
     * UserName is its own field, not the inherited nick, so setting it does not change what
     * toString returns.
     */
    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
    private String UserName;

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getButtonColor() {
        return ButtonColor;
    }

    public void setButtonColor(String buttonColor) {
        ButtonColor = buttonColor;
    }

    public String getButtonColor1() {
        return ButtonColor1;
    }

    public void setButtonColor1(String buttonColor1) {
        ButtonColor1 = buttonColor1;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getPicDes() {
        return PicDes;
    }

    public void setPicDes(String picDes) {
        PicDes = picDes;
    }

    /**
     * Returns null until setUserInfo runs, and afterwards the caller's list itself.
     */
    public List<UserDataCInfo> getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(List<UserDataCInfo> userInfo) {
        UserInfo = userInfo;
    }

    public int getIsTD() {
        return IsTD;
    }

    public void setIsTD(int isTD) {
        IsTD = isTD;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getButtonColor3() {
        return ButtonColor3;
    }

    public void setButtonColor3(String buttonColor3) {
        ButtonColor3 = buttonColor3;
    }

    public String getButtonColor4() {
        return ButtonColor4;
    }

    public void setButtonColor4(String buttonColor4) {
        ButtonColor4 = buttonColor4;
    }

    public int getUserSVip() {
        return UserSVip;
    }

    public void setUserSVip(int userSVip) {
        UserSVip = userSVip;
    }

    public String getUserSVipDes() {
        return UserSVipDes;
    }

    public void setUserSVipDes(String userSVipDes) {
        UserSVipDes = userSVipDes;
    }

    public int getGiftCount() {
        return GiftCount;
    }

    /**
     * Stored as given, with no check against the size of GiftInfos.
     */
    public void setGiftCount(int giftCount) {
        GiftCount = giftCount;
    }

    /**
     * Returns null until setGiftInfos runs, so callers iterating it need a null check.
     */
    public List<GiftCInfo> getGiftInfos() {
        return GiftInfos;
    }

    /**
     * Replaces the list reference only and leaves GiftCount as it was.
     */
    public void setGiftInfos(List<GiftCInfo> giftInfos) {
        GiftInfos = giftInfos;
    }

    public int getTopicID() {
        return TopicID;
    }

    public void setTopicID(int topicID) {
        TopicID = topicID;
    }

    public String getVideoFile() {
        return VideoFile;
    }

    public void setVideoFile(String videoFile) {
        VideoFile = videoFile;
    }

    public String getDButton() {
        return DButton;
    }

    public void setDButton(String DButton) {
        this.DButton = DButton;
    }

    public String getDButton1() {
        return DButton1;
    }

    public void setDButton1(String DButton1) {
        this.DButton1 = DButton1;
    }
}
