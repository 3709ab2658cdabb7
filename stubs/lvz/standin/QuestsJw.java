// Stand-in for the campus servers: the quest types of issue 8: timetable, course auditing, grades, average grades.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsJw {
    static void Add() {
    }
}
