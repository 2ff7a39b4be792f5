package com.midaza.data.net;

// 图片获取器: 只作为ArticleActivity的字段类型使用, 没有成员
public class ImgGetter {
}
