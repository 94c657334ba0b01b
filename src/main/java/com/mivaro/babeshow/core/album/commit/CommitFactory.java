/*
 * Maps a screen type to its commit strategy: PICTURE gets a picture-story commit, while DIARY and
 * any other value get a diary commit; a null type throws at the switch.
 */
package com.mivaro.babeshow.core.album.commit;

/**
 * 描述:  (相应模块)提交数据的Factory
 */
public class CommitFactory {

    public static ICommit genCommit(ImageStoryActivity.Type type){

        ICommit commit = null;
        switch (type){
            case PICTURE:
                commit = new PictureStoryCommit();
                break;
            case DIARY:
                commit = new DiaryCommit();
                break;
            default:
                commit = new DiaryCommit();
        }

        return commit;
    }

}
