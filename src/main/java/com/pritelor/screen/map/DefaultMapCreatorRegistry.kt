package com.pritelor.screen.map

/**
 * Hardcoded MapCreatorRegistry for the core map creators
 */
class DefaultMapCreatorRegistry: MapCreatorRegistry {

    private val creatorMap: MutableMap<String, MapCreator> = mutableMapOf()

    /**
     * Returns a copy, so callers cannot change the registry through it.
     */
    override val creators: List<MapCreator>
        get() = creatorMap.values.toList()
}
