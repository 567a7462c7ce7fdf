package com.selbero.azimov.voting;

import android.text.TextUtils;

import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.RankingFavorite;

/**
 * The favorite factory of an event with voting: the index entries voted on get a vote (a plain
 * favorite, synced as a vote) whatever the favorites configuration; the others as usual.
 */
public class VotingFavoriteFactory extends DefaultFavoriteFactory {

    private final VotingConfiguration configuration = new VotingConfiguration();

    @Override
    public Favorite createFavorite(DataObject dataObject) {
        if (TextUtils.equals(configuration.getDisplayType(), dataObject.getDetailsDisplayType())) {
            return new RankingFavorite(dataObject);
        }
        return super.createFavorite(dataObject);
    }
}
