package com.norrorix.education.store.a.teacher.TeacherFileManager.interfaces;

/**
 * 列表把某一行的数据交回宿主页面
 */
public interface IGetData {

    <T> void handleData(int position, T object);
}
