// Stand-in for the campus servers: the quest types of issue 7: salary, projects, loans, graduation status.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsFinance {
    static void Add() {
    }
}
