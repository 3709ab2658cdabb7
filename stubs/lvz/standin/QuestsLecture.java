// Stand-in for the campus servers: the quest types of issue 10: lecture sign-in.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsLecture {
    static void Add() {
    }
}
