export default {
  data: () => ({ result: null, error: '' }),
  methods: {
    call (request) {
      this.error = ''
      return request.then(r => { this.result = r.data === '' ? 'done' : r.data })
        .catch(e => { this.error = e.message })
    }
  }
}
