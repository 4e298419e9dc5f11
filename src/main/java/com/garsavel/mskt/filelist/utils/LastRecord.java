/*
 * Plain data holder filled by DBUtil.getLastRecord from one provider row; fields it does not set
 * keep Java defaults.
 */
package com.garsavel.mskt.filelist.utils;

public class LastRecord {
    public String type; // 资源类型
    public String name; // 书名
    public String unit; // 单元
    public int unit_index; // 单元index
    public int sentence_index;
    public String isbn; // isbn
    public byte[] image; // 封面图片
    public String menu;
    public String path; // 源文件路径

    @Override
    public String toString() {
        // The image is printed as an array reference, not its bytes.
        return "LastRecord{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", unit_index=" + unit_index +
                ", sentence_index=" + sentence_index +
                ", isbn='" + isbn + '\'' +
                ", image=" + image +
                ", menu='" + menu + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
