/*
 * Customer database model holding name, phone, payment, notification token and emergency contact
 * data. getSafePhone picks one phone number, and the nested EmergencyContact class carries one
 * contact's name, phone and email.
 */
package com.cymevik.scoop.models.scoopm;

import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Customer extends RealtimeDatabaseModel {
    public String firstName;
    public String lastName;
    public String phone;
    public String cellphone;
    private String stripeCustomerId;
    private String stripeTestCustomerId;
    public List<String> fcmRegistrationTokens;
    public List<EmergencyContact> emergencyContacts;
    public String paymentId;
    public String lastStripePaymentMethodId;
    public TripType lastTripType;
    public String currentRide;

    // Returns only stripeCustomerId; stripeTestCustomerId is not read here.
    public String getSafeStripeCustomerId() {
        return this.stripeCustomerId;
    }

    public String getSafePhone() {
        // Prefers cellphone and falls back to phone; if both are null, the result is null.
        if (this.cellphone == null) return this.phone;
        return this.cellphone;
    }

    // Private, so no code outside this class can construct a Customer with new.
    private Customer() { }

    public static class EmergencyContact {

        /**
         * The no-argument constructor leaves all three fields null.
         */
        public EmergencyContact() { }

        public EmergencyContact(final String name,
                                final String phone,
                                final String email) {

            this.name = name;
            this.phone = phone;
            this.email = email;

        }

        public String name;
        public String getName() { return this.name; }

        public String phone;
        public String getPhone() { return this.phone; }

        public String email;
        public String getEmail() { return this.email; }

    }

}
