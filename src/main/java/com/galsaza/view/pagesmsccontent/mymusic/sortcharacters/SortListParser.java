/*
 * Sorts AlbumInfo lists by title, artist or album using pinyin. sortList wraps each item's chosen
 * field in a SortModel and fills in sort letters from CharacterParser. It sorts the models with
 * PinyinComparatorTwo, then maps the sorted names back onto the original items.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.chinesesort.PinyinComparatorTwo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortListParser {
    private static SortListParser parser = new SortListParser();

    private CharacterParser characterParser = null;
    private PinyinComparatorTwo pinyinComparator = null;

    public static final String SORT_TYPE_TITLE = "by_title";             // 根据title字母排序
    public static final String SORT_TYPE_ARTIST = "by_artist";           // 根据artist字母排序
    public static final String SORT_TYPE_ALBUM = "by_album";             // 根据album字母排序

    /**
     * A single instance is shared, and each call replaces its parser and comparator. Callers on
     * different threads therefore share those fields.
     */
    public static SortListParser getInstance() {
        parser.init();
        return parser;
    }

    private void init() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorTwo();
    }

    // list排序
    public List<AlbumInfo> sortList(List<AlbumInfo> list, String strSortType) {
        List<SortModel> modelList = new ArrayList<SortModel>();

        // 获取排序对象
        String name = "";
        for (int i = 0; i < list.size(); i++) {
            SortModel model = new SortModel();
            name = "";
            if (strSortType.equals(SORT_TYPE_TITLE)) {
                name = list.get(i).getTitle();
            } else if (strSortType.equals(SORT_TYPE_ARTIST)) {
                name = list.get(i).getArtist();
            } else if (strSortType.equals(SORT_TYPE_ALBUM)) {
                name = list.get(i).getAlbum();
            }
            model.setName(name);
            // The sort letters start as "" and keep that value when filledData finds no pinyin for
            // the name.
            model.setSortLatters("");

            modelList.add(model);
        }

        // 填充排序
        filledData(modelList);

        // 排序
        Collections.sort(modelList, pinyinComparator);

        // 得到最终按照字母排序好的list列表
        List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
        // items already placed are taken out so equal names map to distinct items
        List<AlbumInfo> remaining = new ArrayList<AlbumInfo>(list);
        // Each sorted name takes the first remaining item whose field equals it, and that item is
        // then removed. So two songs both titled "X" come out once each. The nested scan costs
        // about n² comparisons.
        for (int i = 0; i < modelList.size(); i++) {
            for (int j = 0; j < remaining.size(); j++) {
                name = modelList.get(i).getName();
                AlbumInfo item = remaining.get(j);
                if (strSortType.equals(SORT_TYPE_TITLE)) {
                    if ( name.equals(item.getTitle()) ) {
                        albumInfoList.add( remaining.remove(j) );
                        break;
                    }
                } else if (strSortType.equals(SORT_TYPE_ARTIST)) {
                    if ( name.equals(item.getArtist()) ) {
                        albumInfoList.add( remaining.remove(j) );
                        break;
                    }
                } else if (strSortType.equals(SORT_TYPE_ALBUM)) {
                    if ( name.equals(item.getAlbum()) ) {
                        albumInfoList.add( remaining.remove(j) );
                        break;
                    }
                }
            }
        }

        modelList.clear();
        return albumInfoList;
    }

    /**
     * Upper-cases the first pinyin character. If it is a letter A–Z or a digit, the full
     * upper-cased pinyin becomes the sort key, so "zhang" gives "ZHANG". Anything else gets "#".
     */
    private void filledData(List<SortModel> list) {
        for (int i = 0; i < list.size(); i++) {
            String sortString = "";

            SortModel model = list.get(i);
            String pinyin = characterParser.getSelling(model.getName());
            // An empty pinyin has no first character to test, so the model keeps its "" sort
            // letters.
            if (pinyin.length() < 1) {
                continue;
            }
            sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.trim().matches("[A-Z]") || sortString.trim().matches("^[0-9]$")) {
                model.setSortLatters(pinyin.toUpperCase());
            } else {
                model.setSortLatters("#");
            }
        }
    }
}
