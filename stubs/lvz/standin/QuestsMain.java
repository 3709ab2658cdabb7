// Stand-in for the campus servers: the quest types of issue 4: main menu, notification, background services, about and update, screen sharing, campus WLAN, SMS.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsMain {
    static void Add() {
    }
}
