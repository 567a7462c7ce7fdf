package com.pritelor.core.settings;

/**
 * This is the common lookup contract for each setting type and source. In the implementations
 * shown, a missing or unusable value yields foundResult false and the caller's default.
 */
public interface Setting<T> {

    /**
     * Class that encapsulates the result of data retrieval
     */
    class Result<T> {
        /**
         * Immutable once built. When foundResult is false, value holds whatever default the caller
         * passed, which may be null.
         */
        private final String key;
        private final String source;
        private final T value;
        private final boolean foundResult;


        /**
         * source names where the lookup ran: "app_database", "resource" or "database" in the
         * implementations shown.
         */
        public Result(String key, String source, T result, boolean foundResult) {
            this.key = key;
            this.source = source;
            this.value = result;
            this.foundResult = foundResult;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }

        public String getSource() {
            return source;
        }

        public boolean getFoundResult() {
            return foundResult;
        }

        @Override
        public String toString() {
            // The value is printed under the label "result".
            return "Result{" +
                    "key='" + key + '\'' +
                    ", source='" + source + '\'' +
                    ", result=" + value +
                    ", foundResult=" + foundResult +
                    '}';
        }
    }

    /**
     * Find a setting from the app database
     *
     * @param key          the key used to find the setting
     * @param defaultValue the default value, if any
     * @return the setting that was found, or default value and 'foundResult' false when missing
     */
    Result<T> fromAppDatabase(String key, T defaultValue);

    /**
     * Find a setting based on a resource installed with the app.
     *
     * @param key          the key used to find the setting
     * @param defaultValue the default value, if any
     * @return the setting that was found, or default value and 'foundResult' false when missing
     */
    Result<T> fromResources(String key, T defaultValue);

    /**
     * Find a setting based on the internal key-value database.
     *
     * @param key          the key used to find the setting
     * @param defaultValue the default value, if any
     * @return the setting that was found, or default value and 'foundResult' false when missing
     */
    Result<T> fromDatabase(String key, T defaultValue);

}
