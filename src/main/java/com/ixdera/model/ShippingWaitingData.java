package com.ixdera.model;

import androidx.annotation.Keep;

/**
 * Model representing waiting shipment data.
 * Contains details about shipped packages in waiting status.
 */
@Keep
public class ShippingWaitingData {
    /** Unread count */
    public String unread_count;
    /** Track note flag */
    public String isTrackNote;
    /** Package number */
    public String packageNumber;
    /** Date when package was added */
    public String dateAdd;
    /** Date when package was shipped */
    public String dateShipped;
    /** Reason for waiting status */
    public String waitingReason;
    /** Waiting date */
    public String waitingDate;
    /** User name associated with the package */
    public String userName;
    /** Name */
    public String name;
    /** Shipped city */
    public String packageShippedCity;
    /** Shipped city in Arabic */
    public String packageShippedCityAR;
    /** Shipped-to value */
    public String packageShippedTo;
    /** Shipped-to value in Arabic */
    public String packageShippedToAR;
    /** Track identifier */
    public String trackid;
    /** Customer's name */
    public String customerName;
    /** Customer's phone number */
    public String customerPhone;
    /** Customer's address */
    public String customerAddress;
    /** Server timestamp */
    public String server_time;
    /** Server preinterval timestamp */
    public String server_time_preinterval;
    /** Date when package was not received */
    public String notReceivedDate;
    /** Driver's reply */
    public String driverReply;
    /** Selected track */
    public String selectedTrack;
    /** Notes */
    public String notes;

    /**
     * Constructs a ShippingWaitingData with track note status.
     *
     * @param isTrackNote Track note flag
     */
    public ShippingWaitingData(String isTrackNote) {
        // Sets only the track note flag. Every other field stays null, so callers reading package
        // or customer data must handle null.
        this.isTrackNote = isTrackNote;
    }

    /**
     * Constructs a ShippingWaitingData with package information.
     *
     * @param isTrackNote Track note flag
     * @param packageNumber Package number
     * @param dateAdd Date when package was added
     * @param dateShipped Date when package was shipped
     * @param waitingReason Reason for waiting status
     * @param waitingDate Waiting date
     * @param userName User name associated with the package
     * @param name Name
     * @param packageShippedCity Shipped city
     * @param packageShippedCityAR Shipped city in Arabic
     * @param packageShippedTo Shipped-to value
     * @param packageShippedToAR Shipped-to value in Arabic
     */
    public ShippingWaitingData(String isTrackNote, String packageNumber, String dateAdd,
            String dateShipped, String waitingReason, String waitingDate, String userName,
            String name, String packageShippedCity, String packageShippedCityAR,
            String packageShippedTo, String packageShippedToAR) {
        // Only the twelve listed fields are set. unread_count, trackid, the customer fields, both
        // server times, notReceivedDate, driverReply, selectedTrack and notes stay null.
        this.isTrackNote = isTrackNote;
        this.packageNumber = packageNumber;
        this.dateAdd = dateAdd;
        this.dateShipped = dateShipped;
        this.waitingReason = waitingReason;
        this.waitingDate = waitingDate;
        this.userName = userName;
        this.name = name;
        this.packageShippedCity = packageShippedCity;
        this.packageShippedCityAR = packageShippedCityAR;
        this.packageShippedTo = packageShippedTo;
        this.packageShippedToAR = packageShippedToAR;
    }

    /**
     * Leaves every field null, so each getter on an instance built this way returns null until a
     * setter or direct field write fills it in.
     */
    public ShippingWaitingData() {
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    /**
     * Dates are stored as raw strings exactly as given. No format is checked or normalized, so
     * comparing or sorting them depends on whatever format the producer used.
     */
    public String getDateAdd() {
        return dateAdd;
    }

    public String getDateShipped() {
        return dateShipped;
    }

    public String getDriverReply() {
        return driverReply;
    }

    public String getPackageShippedCity() {
        return packageShippedCity;
    }

    public String getIsTrackNote() {
        return isTrackNote;
    }

    public String getName() {
        return name;
    }

    public String getNotReceivedDate() {
        return notReceivedDate;
    }

    public String getNotes() {
        return notes;
    }

    public String getPackageNumber() {
        return packageNumber;
    }

    public String getPackageShippedCityAR() {
        return packageShippedCityAR;
    }

    public String getPackageShippedTo() {
        return packageShippedTo;
    }

    public String getPackageShippedToAR() {
        return packageShippedToAR;
    }

    public String getSelectedTrack() {
        return selectedTrack;
    }

    /**
     * Both server time values are unparsed strings with no relationship enforced between them.
     */
    public String getServer_time() {
        return server_time;
    }

    public String getServer_time_preinterval() {
        return server_time_preinterval;
    }

    public String getTrackid() {
        return trackid;
    }

    /**
     * The count is kept as a String, so callers must parse it and handle null or non-numeric text.
     * Nothing here checks it.
     */
    public String getUnread_count() {
        return unread_count;
    }

    public String getUserName() {
        return userName;
    }

    public String getWaitingDate() {
        return waitingDate;
    }

    public String getWaitingReason() {
        return waitingReason;
    }

    /**
     * Setters store the value as given, including null or empty, with no validation. Because the
     * fields are public, code can also bypass these methods entirely.
     */
    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public void setDateAdd(String dateAdd) {
        this.dateAdd = dateAdd;
    }

    public void setDateShipped(String dateShipped) {
        this.dateShipped = dateShipped;
    }

    public void setDriverReply(String driverReply) {
        this.driverReply = driverReply;
    }

    public void setPackageShippedCity(String packageShippedCity) {
        this.packageShippedCity = packageShippedCity;
    }

    public void setIsTrackNote(String isTrackNote) {
        this.isTrackNote = isTrackNote;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotReceivedDate(String notReceivedDate) {
        this.notReceivedDate = notReceivedDate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPackageNumber(String packageNumber) {
        this.packageNumber = packageNumber;
    }

    public void setPackageShippedCityAR(String packageShippedCityAR) {
        this.packageShippedCityAR = packageShippedCityAR;
    }

    public void setPackageShippedTo(String packageShippedTo) {
        this.packageShippedTo = packageShippedTo;
    }

    public void setPackageShippedToAR(String packageShippedToAR) {
        this.packageShippedToAR = packageShippedToAR;
    }

    public void setSelectedTrack(String selectedTrack) {
        this.selectedTrack = selectedTrack;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public void setServer_time_preinterval(String server_time_preinterval) {
        this.server_time_preinterval = server_time_preinterval;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWaitingDate(String waitingDate) {
        this.waitingDate = waitingDate;
    }

    public void setWaitingReason(String waitingReason) {
        this.waitingReason = waitingReason;
    }

}
