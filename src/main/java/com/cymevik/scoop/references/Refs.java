/*
 * Central table of database path strings: each enum groups the child keys used under one kind of
 * node, and each constant carries its key in the public path field. Root adds helpers that turn a
 * top-level key into a DatabaseReference on the default FirebaseDatabase instance, optionally with
 * one extra child segment. Message.firebaseHashValues uses the Chat keys as map keys, so renaming
 * a path changes where message data is written.
 */
package com.cymevik.scoop.references;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

@SuppressWarnings("ALL")
public class Refs {

    /**
     * Keys of one chat message node, matching the Message fields; MESSAGE names the collection
     * itself.
     */
    public enum Chat {

        MESSAGE("messages"),
        RECIPIENT_ID("recipientId"),
        RECIPIENT_TYPE("recipientType"),
        SENDER_ID("senderId"),
        SENDER_TYPE("senderType"),
        BODY("body"),
        SEEN_BY("seenBy"),
        SENT_AT("sentAt");

        /**
         * Public and not final, so a write here changes the key for every user of this constant.
         */
        public String path;
        Chat(String path) {
            this.path = path;
        }

    }

    public enum Control {
        CAN_REQUEST_RIDES("canRequestRides"),
        CENTER_COORDINATE("centerCoordinate"),
        RADIUS("radius"),
        TITLE("title"),
        MESSAGE("message"),
        IMAGE_URL("imageUrl");

        public String path;
        Control(String path) {
            this.path = path;
        }

    }

    public enum Customer {

        CURRENT_RIDE("currentRide"),
        EMERGENCY_CONTACTS("emergencyContacts"),
        IS_CELL_PHONE_VERIFIED("isCellPhoneVerified"),
        PAYMENT_ID("paymentId"),
        STRIPE_TEST_CUSTOMER_ID("stripeTestCustomerId"),
        FCM_REG_TOKEN ("fcmRegistrationTokens"),
        CUSTOMER_ID ("customerId"),
        FIRST_NAME("firstName"),
        LAST_NAME("lastName"),
        PHONE("phone"),
        CELLPHONE("cellphone");


        public String path;
        Customer(String path) { this.path = path; }

    }

    public enum Driver {

        COORDINATE("coordinate"),
        IN_PICKUP_MODE_ENABLED("inPickupModeEnabled"),
        IS_ON_TRIP("isOnTrip"),
        NAME("name"),
        FIRST_NAME("firstName"),
        MIDDLE_NAME("middleName"),
        LAST_NAME("lastName"),
        CURRENT_TRIP_ID("currentTripId"),
        CURRENT_CUSTOMER_ID("currentCustomerId"),
        CURRENT_TRIP("currentTrip"),
        APPROVED("approved"),
        INVITES("invites"),

        YEAR("year"),
        MAKE("make"),
        MODEL("model"),
        CAR_COLOR("carColor"),
        LICENSE_PLATE_NUMBER("licensePlateNumber"),
        CAR_SEATS("carSeats"),

        /**
         * These two keys contain a slash, so they address the thumbsUp and thumbsDown children of
         * a nested rating node under a driver.
         */
        THUMBS_UP("rating/thumbsUp"),
        THUMBS_DOWN("rating/thumbsDown"),

        TYPES("types"),

        PHONE("phone");

        public String path;
        Driver(String path) { this.path = path; }

    }

    public enum Trip {

        TRIP_ID("tripId"),
        FROM_COORDINATE("fromCoordinate"),
        TO_COORDINATE("toCoordinate"),
        FROM_ADDRESS("fromAddress"),
        TO_ADDRESS("toAddress"),
        STATUS("status"),
        ACTIVE("active"),
        DRIVER_ID("driverId"),
        CUSTOMER_ID("customerId"),
        ESTIMATE("estimate"),
        AMOUNT_CHARGED("amountCharged"),
        PAYMENT_NOUNCE("paymentNounce"),
        CREATED_AT("createdAt"),
        COMPLETED_AT("completedAt"),
        CONFIRMTED_AT("confirmedAt"),
        CANCELED_AT("canceledAt"),
        STARTED_AT("startedAt"),
        TRANSACTION_ID("transactionId"),
        IS_ACCEPTED("isAccepted"),
        IS_CANCELLED_BY_RIDER("isCanceledByRider"),
        IS_CANCELLED_BY_DRIVER("isCanceledByDriver"),
        ACCEPTED_INVITES("acceptedInvites"),
        INVITES("invites"),
        IS_CASHED_OUT("isCashedOut"),
        /**
         * The key stored for CUSTOMER is current, not customer.
         */
        CUSTOMER("current"),
        CUSTOMERINFO("customerInfo"),
        DRIVER("driver"),
        TYPE("tripType"),
        COUPON_CODE("couponCode"),

        PAYMENT_TOKEN("paymentToken");

        public String path;
        Trip(String path) { this.path = path; }

    }

    public enum NotificationNames {

        DRIVER_RIDE_DECISION("driverRideDecision");

        public String path;
        NotificationNames(String path) { this.path = path; }

    }

    public enum EmergencyContacts {

        NAME("name"),
        PHONE("phone"),
        EMAIL("email");

        public String path;
        EmergencyContacts(String path) { this.path = path; }

    }

    /**
     * Top-level nodes of the database; each value is a root key, not a child key.
     */
    public enum Root {
        CUSTOMERS ("customers"),
        COUPONS ("coupons"),
        DRIVERS ("drivers"),
        CHAT ("chats"),
        AVAILABLE_DRIVERS("drivers-available"),
        TRIPS ("trips"),
        CONTROL ("control"),

        REF_DRIVERS_GEOFIRE ("drivers-geo-fire"),

        REF_STORAGE_PROFILES("profiles");

        public String path;
        /**
         * Looks up the default database instance on every call and returns the reference at this
         * root key.
         */
        public DatabaseReference ref() {
            final FirebaseDatabase db = FirebaseDatabase.getInstance();
            return db.getReference(this.path);
        }

        public DatabaseReference refWithParameter(String parameter) {
            final FirebaseDatabase db = FirebaseDatabase.getInstance();
            // Joins the root key and the parameter with one slash, so CUSTOMERS with abc gives
            // customers/abc; a null parameter becomes the text null.
            return db.getReference(this.path + "/" + parameter);
        }
        Root(String path) {
            this.path = path;
        }
    }

}
