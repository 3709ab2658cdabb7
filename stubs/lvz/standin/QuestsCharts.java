// Stand-in for the campus servers: the quest types of issue 11: data analysis and the chart screens.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsCharts {
    static void Add() {
    }
}
