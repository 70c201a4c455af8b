-- Schema of the jalvilio database, version 1 (R.string.database_version).
-- Read by com.selmelia.andframe.bigapple.db.DBHelper when the database is created.
-- Column names keep the spelling the DAOs read them with (Cursor.getColumnIndex is case-sensitive).
-- No keys or constraints: the DAOs delete before they insert where a row must be unique.

-- login and configuration
CREATE TABLE login_user (
    region_id TEXT,
    username TEXT,
    password TEXT,
    auto_login INTEGER,
    creation_time TEXT,
    modify_time TEXT
);

CREATE TABLE website_config (
    region_id TEXT,
    region_name TEXT,
    etoh_url TEXT,
    weixin_server_url TEXT
);

CREATE TABLE start_data (
    id TEXT,
    picUrl TEXT,
    startDate INTEGER,
    endDate INTEGER,
    init_url TEXT
);

CREATE TABLE school_launch (
    id TEXT,
    launch_url TEXT,
    version INTEGER
);

CREATE TABLE appstore_config (
    owner_user_id TEXT,
    key_tag TEXT,
    val_tag TEXT
);

-- users, friends and remarks
CREATE TABLE etoh_user (
    user_id TEXT,
    username TEXT,
    name TEXT,
    owner_type INTEGER,
    ext_info TEXT,
    is_friend INTEGER,
    update_time TEXT,
    head_icon_url TEXT
);

CREATE TABLE friend (
    user_id TEXT,
    friend_user_id TEXT,
    friend_hash TEXT,
    remark_name TEXT
);

CREATE TABLE friend_request (
    id TEXT,
    user_id TEXT,
    from_user_id TEXT,
    state INTEGER,
    phone TEXT,
    verify_message TEXT,
    creation_time TEXT,
    is_read INTEGER
);

CREATE TABLE name_remark (
    user_id TEXT,
    marked_id TEXT,
    remark TEXT
);

CREATE TABLE user_info (
    user_id TEXT,
    name TEXT,
    jalvilio_id TEXT,
    icon_url TEXT,
    sex TEXT,
    phone TEXT,
    owner_type INTEGER,
    sub_infos TEXT,
    ext_infos TEXT
);

-- classes, children and contacts
CREATE TABLE clazz (
    id TEXT,
    name TEXT,
    user_id TEXT,
    class_icon TEXT
);

CREATE TABLE clazz_info (
    owner_user_id TEXT,
    class_id TEXT,
    class_name TEXT,
    class_head TEXT,
    school_id TEXT,
    invite_code TEXT,
    is_need_audit INTEGER,
    has_joined INTEGER,
    head_teacher_id TEXT,
    head_teacher_name TEXT,
    my_subject TEXT,
    group_user_num INTEGER,
    group_create_type INTEGER,
    brief TEXT,
    version TEXT
);

CREATE TABLE clazz_list (
    class_id TEXT,
    class_head TEXT,
    class_name TEXT,
    owner_user_id TEXT
);

CREATE TABLE clazz_list_version (
    owner_user_id TEXT,
    version TEXT
);

CREATE TABLE child_list (
    id TEXT,
    name TEXT,
    head_icon_url TEXT,
    owner_user_id TEXT
);

CREATE TABLE my_child_info (
    owner_user_id TEXT,
    child_id TEXT,
    child_name TEXT,
    child_head TEXT,
    map_type INTEGER,
    sequenceId TEXT,
    relationship TEXT
);

CREATE TABLE my_child_in_class (
    child_id TEXT,
    class_id TEXT,
    class_name TEXT,
    owner_user_id TEXT
);

CREATE TABLE graduated_clazz (
    graduateYear INTEGER,
    owner_user_id TEXT,
    id TEXT,
    section INTEGER,
    name TEXT
);

CREATE TABLE contact_class_member (
    owner_user_id TEXT,
    class_id TEXT,
    user_id TEXT,
    owner_type INTEGER,
    real_name TEXT,
    show_name TEXT,
    child_name TEXT,
    head_icon_url TEXT,
    has_remark INTEGER,
    is_headmaster INTEGER,
    has_login INTEGER
);

CREATE TABLE contact_school_member (
    owner_user_id TEXT,
    school_id TEXT,
    dept_id TEXT,
    item_id TEXT,
    item_name TEXT,
    head_url TEXT,
    has_child INTEGER,
    show_name TEXT,
    has_remark INTEGER
);

-- apps, favourites and attendance
CREATE TABLE collect_share (
    id TEXT,
    user_id TEXT,
    avatar_url TEXT,
    content TEXT,
    from_type INTEGER,
    pic_tip TEXT,
    pic_urls TEXT,
    res_type INTEGER,
    sound_time_length INTEGER,
    source_id TEXT,
    source_name TEXT,
    title TEXT,
    create_time INTEGER
);

CREATE TABLE app_category (
    id INTEGER,
    name TEXT,
    display_order INTEGER
);

CREATE TABLE study_work_recommend (
    app_id TEXT,
    owner_user_id TEXT,
    app_name TEXT,
    app_logo TEXT,
    app_url TEXT,
    download_url TEXT,
    app_package TEXT,
    remark TEXT,
    init_type INTEGER,
    is_oauth INTEGER,
    app_fixed_value TEXT,
    login_param TEXT,
    app_code TEXT,
    fee_type INTEGER,
    category_id INTEGER,
    info_url TEXT,
    experience_permit INTEGER,
    display_order INTEGER,
    bar_color TEXT,
    bar_hidden INTEGER,
    custom_back INTEGER,
    unsupport_system_version TEXT
);

CREATE TABLE attendance_history (
    user_id TEXT,
    att_time TEXT,
    att_type INTEGER,
    io_type INTEGER,
    description TEXT,
    is_readed INTEGER,
    date TEXT,
    step TEXT,
    calorie TEXT,
    distance TEXT,
    pic_url TEXT
);

-- chat
CREATE TABLE home_page_msg (
    user_id TEXT,
    type INTEGER,
    content_id TEXT,
    modify_time TEXT,
    top_time INTEGER,
    title TEXT,
    content TEXT
);

CREATE TABLE msg_detail (
    id TEXT,
    user_id TEXT,
    from_user_id TEXT,
    to_type INTEGER,
    to_id TEXT,
    is_out INTEGER,
    msg_type INTEGER,
    content TEXT,
    content_ext TEXT,
    content_ext_one TEXT,
    content_ext_two TEXT,
    content_ext_three TEXT,
    content_ext_four TEXT,
    content_ext_five TEXT,
    receive_time TEXT,
    is_readed INTEGER,
    is_sent INTEGER,
    need_back INTEGER,
    is_click INTEGER,
    creation_time TEXT
);

CREATE TABLE msg_detail_sub (
    user_id TEXT,
    to_type INTEGER,
    to_id TEXT,
    msg_id TEXT,
    mark_time TEXT,
    msg_unget INTEGER
);

CREATE TABLE msg_group (
    id TEXT,
    name TEXT,
    avatar_url TEXT,
    member_hash TEXT,
    creator_id TEXT,
    is_higher INTEGER,
    summary TEXT
);

CREATE TABLE msg_group_member (
    group_id TEXT,
    user_id TEXT,
    remark_name TEXT,
    is_allow_topic INTEGER
);

CREATE TABLE msg_group_at_me (
    msg_id TEXT,
    user_id TEXT,
    group_id TEXT,
    content TEXT,
    receive_time INTEGER,
    is_read INTEGER,
    is_click INTEGER
);

-- class groups
CREATE TABLE appstore_group_isadded (
    ownerUserId TEXT,
    groupId TEXT,
    groupName TEXT,
    avatarUrl TEXT,
    addedTime INTEGER
);

CREATE TABLE appstore_group_message (
    id TEXT,
    group_id TEXT,
    user_id TEXT,
    top_words TEXT,
    top_pics TEXT,
    top_sounds TEXT,
    words TEXT,
    sounds TEXT,
    share_type INTEGER,
    top_id TEXT,
    creation_time INTEGER,
    realName TEXT,
    headIconUrl TEXT,
    time_length INTEGER,
    status INTEGER,
    doc_Id TEXT,
    doc_name TEXT,
    doc_type INTEGER,
    top_shareType INTEGER,
    owner_user_id TEXT,
    title TEXT
);

CREATE TABLE appstore_group_share (
    id TEXT,
    group_id TEXT,
    user_id TEXT,
    words TEXT,
    pics TEXT,
    pictures TEXT,
    sounds TEXT,
    share_type INTEGER,
    creation_time INTEGER,
    time_length INTEGER,
    picsTip TEXT,
    status INTEGER,
    realName TEXT,
    headIconUrl TEXT,
    data TEXT,
    doc_id TEXT,
    doc_name TEXT,
    doc_type INTEGER,
    doc_size TEXT,
    doc_path TEXT,
    vote_text TEXT,
    doc_is_collection INTEGER,
    owner_user_id TEXT,
    publicId TEXT,
    title TEXT,
    remark TEXT,
    linkUrl TEXT,
    squarePic TEXT,
    shareSource TEXT,
    videoUrl TEXT,
    urgent TEXT,
    send_type INTEGER,
    send_time INTEGER,
    type INTEGER
);

-- circles
CREATE TABLE appstore_circle_message (
    id TEXT,
    circle_id TEXT,
    user_id TEXT,
    top_words TEXT,
    top_pics TEXT,
    top_sounds TEXT,
    words TEXT,
    sounds TEXT,
    share_type INTEGER,
    top_id TEXT,
    creation_time INTEGER,
    realName TEXT,
    headIconUrl TEXT,
    time_length INTEGER,
    status INTEGER,
    doc_Id TEXT,
    doc_name TEXT,
    doc_type INTEGER,
    top_shareType INTEGER,
    owner_user_id TEXT,
    title TEXT
);

CREATE TABLE appstore_circle_share (
    id TEXT,
    circle_id TEXT,
    user_id TEXT,
    words TEXT,
    pics TEXT,
    pictures TEXT,
    sounds TEXT,
    share_type INTEGER,
    creation_time INTEGER,
    time_length INTEGER,
    picsTip TEXT,
    status INTEGER,
    realName TEXT,
    headIconUrl TEXT,
    doc_id TEXT,
    doc_name TEXT,
    doc_type INTEGER,
    doc_size TEXT,
    doc_path TEXT,
    owner_user_id TEXT,
    publicId TEXT,
    title TEXT,
    remark TEXT,
    linkUrl TEXT,
    squarePic TEXT,
    commentNum INTEGER,
    praiseNum INTEGER,
    praise INTEGER,
    comment_data TEXT,
    praise_data TEXT,
    signCount INTEGER,
    signStatus INTEGER,
    signSwitch INTEGER,
    shareSource TEXT
);

CREATE TABLE circle_info (
    id TEXT,
    owner_user_id TEXT,
    name TEXT,
    headIcon TEXT,
    sequence TEXT,
    admin_id TEXT,
    admin_name TEXT,
    audit_enable INTEGER,
    member_num INTEGER,
    brief TEXT,
    updatestamp INTEGER,
    has_in INTEGER,
    allowTopic INTEGER
);

CREATE TABLE circle_list (
    id TEXT,
    name TEXT,
    headIcon TEXT,
    owner_user_id TEXT,
    updatestamp INTEGER,
    share_time INTEGER,
    summary TEXT,
    unReadStatus INTEGER,
    allowSendTopic INTEGER,
    is_space INTEGER
);

CREATE TABLE circle_member (
    circle_id TEXT,
    user_id TEXT,
    real_name TEXT,
    avatar_url TEXT,
    updatestamp INTEGER,
    show_name TEXT,
    canWriteTopic INTEGER
);

-- learning circle
CREATE TABLE appstore_learning_circle (
    id TEXT,
    user_id TEXT,
    real_name TEXT,
    head_icon_url TEXT,
    words TEXT,
    pics TEXT,
    pics_tip TEXT,
    sounds TEXT,
    time_length INTEGER,
    doc_id TEXT,
    doc_name TEXT,
    doc_type INTEGER,
    doc_size TEXT,
    doc_path TEXT,
    web_title TEXT,
    web_cover_pic TEXT,
    web_remark TEXT,
    web_url TEXT,
    web_prama TEXT,
    creation_time INTEGER,
    share_type INTEGER,
    status INTEGER,
    comment_data TEXT,
    praise_data TEXT,
    owner_user_id TEXT,
    share_source TEXT
);

CREATE TABLE appstore_learning_message (
    id TEXT,
    top_id TEXT,
    top_share_type INTEGER,
    top_words TEXT,
    top_pics TEXT,
    top_sounds TEXT,
    top_doc_name TEXT,
    top_doc_type INTEGER,
    web_title TEXT,
    user_id TEXT,
    real_name TEXT,
    head_icon_url TEXT,
    words TEXT,
    sounds TEXT,
    time_length INTEGER,
    share_type INTEGER,
    creation_time INTEGER,
    status INTEGER,
    owner_user_id TEXT
);

CREATE TABLE appstore_learning_user_center (
    id TEXT,
    user_id TEXT,
    real_name TEXT,
    head_icon_url TEXT,
    words TEXT,
    pics TEXT,
    pics_tip TEXT,
    sounds TEXT,
    time_length INTEGER,
    doc_id TEXT,
    doc_name TEXT,
    doc_type INTEGER,
    doc_size TEXT,
    doc_path TEXT,
    web_title TEXT,
    web_cover_pic TEXT,
    web_remark TEXT,
    web_url TEXT,
    web_prama TEXT,
    creation_time INTEGER,
    share_type INTEGER,
    owner_user_id TEXT
);

-- school notices
CREATE TABLE appstore_school_notice (
    id TEXT,
    user_id TEXT,
    owner_user_id TEXT,
    content TEXT,
    sender TEXT,
    school_name TEXT,
    creation_time INTEGER,
    pic_url TEXT,
    attachment_url TEXT,
    school_id TEXT,
    pic_tip TEXT,
    sound_url TEXT,
    time_length INTEGER,
    notice_object_type INTEGER,
    receiver_objets TEXT,
    owner_types TEXT,
    send_type INTEGER,
    send_time INTEGER,
    type INTEGER,
    is_show_sender INTEGER,
    is_urgent INTEGER
);

-- public accounts
CREATE TABLE subscription (
    id TEXT,
    user_id TEXT,
    name TEXT,
    icon_url TEXT,
    public_code TEXT,
    update_time TEXT,
    type INTEGER,
    content TEXT,
    is_cancelable INTEGER,
    is_show_info INTEGER,
    is_show_attention INTEGER,
    public_type INTEGER
);

CREATE TABLE sub_msg_detail (
    id TEXT,
    user_id TEXT,
    public_id TEXT,
    msg_type INTEGER,
    title TEXT,
    remark TEXT,
    pics_url TEXT,
    content_url TEXT,
    create_time TEXT,
    is_readed INTEGER,
    share INTEGER,
    squareImgUrl TEXT,
    picsTip TEXT,
    preview INTEGER,
    report_id TEXT,
    sub_sub_msg TEXT,
    notice_msg TEXT
);

CREATE TABLE appstore_sub_menu (
    publicId TEXT,
    firstMenuId TEXT,
    secondMenuId TEXT,
    menuName TEXT,
    displayOrder INTEGER,
    eventType INTEGER,
    content TEXT,
    creationTime INTEGER
);

CREATE TABLE appstore_sub_data (
    publicId TEXT,
    appoint TEXT,
    menuEnable INTEGER,
    updatestamp TEXT
);

-- system and app notices
CREATE TABLE notice_category (
    id TEXT,
    user_id TEXT,
    name TEXT,
    super_type INTEGER,
    msg_count INTEGER,
    msg_unread INTEGER,
    msg_unread_notice INTEGER,
    last_msg TEXT,
    last_msg_time TEXT,
    icon_url TEXT,
    is_slient INTEGER,
    version TEXT
);

CREATE TABLE notice_category_templete (
    templete_type INTEGER,
    templete_content TEXT,
    templete_params TEXT
);

CREATE TABLE notice_category_msg_detail (
    id TEXT,
    user_id TEXT,
    notice_category_id TEXT,
    content_json TEXT,
    creation_time TEXT,
    remark TEXT
);
