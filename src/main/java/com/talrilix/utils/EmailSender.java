/*
 * Sends one plain-text notification email per call over authenticated SMTP with STARTTLS on port
 * 587, and puts the device's local date and time in the subject. The call blocks until the mail
 * server accepts or rejects the message.
 */
package com.talrilix.utils;

import android.os.StrictMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailSender {

    private static final String USERNAME = "sender@mail.example";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    public static void sendEmail(String body) {

        // Relaxes the thread policy of the calling thread so the blocking network send is not
        // rejected when it runs on the main thread; the relaxed policy stays in force on that
        // thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String date = "";

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern("dd/MM/yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat();
        timeFormat.applyPattern("HH:mm");
        // Both patterns use the device's default time zone and locale.
        date = df.format(c.getTime()) + " at " + timeFormat.format(c.getTime());

        Properties props = new Properties();
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");

        // The authenticator hands the fixed account login to the session whenever the server asks
        // for it.
        Session session = Session.getInstance(props,
                new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(USERNAME, PASSWORD);
                    }
                });

        try {

            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(USERNAME));
            message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse("recipient@mail.example"));
            message.setSubject("Tablet notification  - " + date);
            message.setText(body);

            Transport.send(message);

            System.out.println("Done");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
