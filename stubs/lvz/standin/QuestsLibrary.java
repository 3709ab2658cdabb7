// Stand-in for the campus servers: the quest types of issue 9: library, repair wizard, rules, feedback, the function-test screen.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsLibrary {
    static void Add() {
    }
}
