package com.pritelor.screen.map

/**
 * Registry of map creators that can create a map for a region
 */
interface MapCreatorRegistry {

    /**
     * Creators a caller can check with canHandle for a region.
     */
    val creators: List<MapCreator>

}
