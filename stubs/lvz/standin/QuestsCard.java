// Stand-in for the campus servers: the quest types of issue 6: card tab, dealer queries, birthday cards.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsCard {
    static void Add() {
    }
}
