package me.fenvimex.engine;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import me.fenvimex.model.DiscoverItem;

/**
 * Carries the Map<String, DiscoverItem> type for Gson, which generics alone cannot supply at
 * runtime.
 */
class DiscoverItemsTypeToken extends TypeToken<Map<String, DiscoverItem>> {
    final PushHandlerService owner;

    /**
     * The parent service is only stored; the map type Gson reads comes from the generic
     * superclass.
     */
    DiscoverItemsTypeToken(PushHandlerService parent) {
        owner = parent;
    }
}
