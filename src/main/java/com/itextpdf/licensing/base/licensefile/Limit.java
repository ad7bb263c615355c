package com.itextpdf.licensing.base.licensefile;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Deserialized JSON object that describes a limit, which should be represented as inner JSON object of the license key.
 */
public final class Limit {
    /**
     * The key for the value, which will be compared with event type.
     */
    public static final String DEFAULT_EVENT_TYPE_KEY = "default";

    /**
     * Fields are final, so Jackson fills them through the annotated constructor parameters; a key
     * missing from the JSON arrives there as null and is kept as null.
     */
    @JsonProperty("limitType")
    private final LimitType limitType;

    /**
     * Boxed, so an absent limit stays null rather than turning into 0.
     */
    @JsonProperty("initialLimit")
    private final Long initialLimit;

    @JsonProperty("sendEvents")
    private final Boolean sendEvents;

    @JsonProperty("unavailabilityStrategy")
    private final UnavailabilityStrategy unavailabilityStrategy;

    /**
     * Kept as the raw JSON string; nothing here parses or checks its format.
     */
    @JsonProperty("gracePeriod")
    private final String gracePeriod;

    @JsonProperty("checkLimits")
    private final Boolean checkLimits;

    @JsonProperty("exceededStrategy")
    private final ExceededStrategy exceededStrategy;

    /**
     * Instantiates a new {@link Limit} instance.
     *
     * @param limitType corresponding limit type.
     * @param initialLimit number of allowed license uses.
     * @param sendEvents indicates whether to send events.
     * @param unavailabilityStrategy product behaviour strategy, if server is unavailable.
     * @param gracePeriod grace period string.
     * @param checkLimits indicates whether the limit should be checked
     *                    against {@link #initialLimit} field value.
     * @param exceededStrategy product behaviour strategy, if limit has exceeded.
     */
    public Limit(@JsonProperty("limitType") LimitType limitType,
                 @JsonProperty("initialLimit") Long initialLimit,
                 @JsonProperty("sendEvents") Boolean sendEvents,
                 @JsonProperty("unavailabilityStrategy") UnavailabilityStrategy unavailabilityStrategy,
                 @JsonProperty("gracePeriod") String gracePeriod,
                 @JsonProperty("checkLimits") Boolean checkLimits,
                 @JsonProperty("exceededStrategy") ExceededStrategy exceededStrategy) {
        // No argument is validated, so any getter may return null.
        this.limitType = limitType;
        this.initialLimit = initialLimit;
        this.sendEvents = sendEvents;
        this.unavailabilityStrategy = unavailabilityStrategy;
        this.gracePeriod = gracePeriod;
        this.checkLimits = checkLimits;
        this.exceededStrategy = exceededStrategy;
    }

    /**
     * Gets limit type.
     *
     * @return {@link #limitType} value.
     */
    public LimitType getLimitType() {
        return limitType;
    }

    /**
     * Gets initial limit.
     *
     * @return {@link #initialLimit} value.
     */
    public Long getInitialLimit() {
        return initialLimit;
    }

    /**
     * Gets sendEvents field value.
     *
     * @return {@link #sendEvents} value.
     */
    public Boolean getSendEvents() {
        return sendEvents;
    }

    /**
     * Gets unavailability strategy.
     *
     * @return {@link #unavailabilityStrategy} value.
     */
    public UnavailabilityStrategy getUnavailabilityStrategy() {
        return unavailabilityStrategy;
    }

    /**
     * Gets grace period.
     *
     * @return {@link #gracePeriod} value.
     */
    public String getGracePeriod() {
        return gracePeriod;
    }

    /**
     * Gets checkLimits field value.
     *
     * @return {@link #checkLimits} value.
     */
    public Boolean getCheckLimits() {
        return checkLimits;
    }

    /**
     * Gets exceeded strategy.
     *
     * @return {@link #exceededStrategy} value.
     */
    public ExceededStrategy getExceededStrategy() {
        return exceededStrategy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        Limit limit = (Limit) other;

        // Limit type, unavailability strategy and exceeded strategy are compared by reference,
        // while the boxed and string fields go through equals; a null on both sides counts as a
        // match.
        if (getLimitType() != limit.getLimitType()) {
            return false;
        }
        if (getInitialLimit() != null ? !getInitialLimit().equals(limit.getInitialLimit()) : limit.getInitialLimit() != null) {
            return false;
        }
        if (getSendEvents() != null ? !getSendEvents().equals(limit.getSendEvents()) : limit.getSendEvents() != null) {
            return false;
        }
        if (getUnavailabilityStrategy() != limit.getUnavailabilityStrategy()) {
            return false;
        }
        if (getGracePeriod() != null ? !getGracePeriod().equals(limit.getGracePeriod()) : limit.getGracePeriod() != null) {
            return false;
        }
        if (getCheckLimits() != null ? !getCheckLimits().equals(limit.getCheckLimits()) : limit.getCheckLimits() != null) {
            return false;
        }
        return getExceededStrategy() == limit.getExceededStrategy();
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal limits hash alike; a null field adds 0.
        // Adding a field means changing both methods.
        int result = getLimitType() != null ? getLimitType().hashCode() : 0;
        result = 31 * result + (getInitialLimit() != null ? getInitialLimit().hashCode() : 0);
        result = 31 * result + (getSendEvents() != null ? getSendEvents().hashCode() : 0);
        result = 31 * result + (getUnavailabilityStrategy() != null ? getUnavailabilityStrategy().hashCode() : 0);
        result = 31 * result + (getGracePeriod() != null ? getGracePeriod().hashCode() : 0);
        result = 31 * result + (getCheckLimits() != null ? getCheckLimits().hashCode() : 0);
        result = 31 * result + (getExceededStrategy() != null ? getExceededStrategy().hashCode() : 0);
        return result;
    }

    /**
     * Creates a copy of current instance of {@link Limit}.
     *
     * @return a copy of this {@link Limit} instance.
     */
    public Limit copy() {
        // Only the Limit object is new; every field value is shared with this instance.
        return new Limit(limitType, initialLimit, sendEvents, unavailabilityStrategy, gracePeriod, checkLimits,
                exceededStrategy);
    }
}
